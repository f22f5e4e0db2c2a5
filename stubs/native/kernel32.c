/*
 * Stand-in for Windows' kernel32.dll on Linux, for the program's pellalix.Kernel32 binding:
 * file attributes, folder listing, removal and environment over POSIX. Paths may use '\' or '/'.
 */
#include "common.h"
#include <dirent.h>
#include <fnmatch.h>
#include <pwd.h>
#include <unistd.h>
#include <sys/statfs.h>

extern char **environ;
static __thread int last_error;

typedef struct {
  int dwOSVersionInfoSize, dwMajorVersion, dwMinorVersion, dwBuildNumber, dwPlatformId;
  wchar_t szCSDVersion[128];
  short wServicePackMajor, wServicePackMinor, wSuiteMask;
  char wProductType, wReserved;
} OSVERSIONINFOW;

typedef struct { int low, high; } FILETIME;

typedef struct {
  int dwFileAttributes;
  FILETIME ftCreationTime, ftLastAccessTime, ftLastWriteTime;
  int nFileSizeHigh, nFileSizeLow, dwReserved0, dwReserved1;
  wchar_t cFileName[260];
  wchar_t cAlternateFileName[14];
} WIN32_FIND_DATA;

/* A listing started by FindFirstFile; dir is NULL for a single named entry. */
typedef struct {
  DIR *dir;
  char *folder;
  char *pattern;
} FIND;

#define INVALID ((void *)(intptr_t)-1)

int GetDriveType(const char *root)
{
  char *p = df_path(root);
  struct statfs fs;
  int type = 1;
  if (statfs(p, &fs) == 0) {
    /* NFS, SMB and CIFS are network drives */
    type = (fs.f_type == 0x6969 || fs.f_type == 0x517B || fs.f_type == (long)0xFF534D42 || fs.f_type == (long)0xFE534D42) ? 4 : 3;
  }
  free(p);
  return type;
}

/* Reports a Windows 7 workstation. */
int GetVersionEx(OSVERSIONINFOW *v)
{
  v->dwMajorVersion = 6;
  v->dwMinorVersion = 1;
  v->dwBuildNumber = 7601;
  v->dwPlatformId = 2;
  v->szCSDVersion[0] = 0;
  v->wProductType = 1;
  return 1;
}

static const char *lookup_env(const char *name, char *buf, size_t len)
{
  const char *v = getenv(name);
  char **e;
  size_t n = strlen(name);
  struct passwd *pw;
  if (v) return v;
  for (e = environ; *e; e++)
    if (strncasecmp(*e, name, n) == 0 && (*e)[n] == '=') return *e + n + 1;
  if (!strcasecmp(name, "TEMP") || !strcasecmp(name, "TMP")) return getenv("TMPDIR") ? getenv("TMPDIR") : "/tmp";
  if (!strcasecmp(name, "USERPROFILE")) return getenv("HOME");
  if (!strcasecmp(name, "LOCALAPPDATA")) {
    if (getenv("XDG_DATA_HOME")) return getenv("XDG_DATA_HOME");
    if (!getenv("HOME")) return NULL;
    snprintf(buf, len, "%s/.local/share", getenv("HOME"));
    return buf;
  }
  if (!strcasecmp(name, "USERNAME")) {
    if (getenv("USER")) return getenv("USER");
    pw = getpwuid(getuid());
    return pw ? pw->pw_name : NULL;
  }
  if (!strcasecmp(name, "COMPUTERNAME") || !strcasecmp(name, "USERDOMAIN")) {
    if (gethostname(buf, len) != 0) return NULL;
    buf[len - 1] = 0;
    return buf;
  }
  return NULL;
}

/* Writes the value as UTF-16; a missing variable leaves the buffer alone and gives 0. */
int GetEnvironmentVariable(const char *name, uint16_t *buf, int size)
{
  char tmp[1024];
  const char *v = lookup_env(name, tmp, sizeof tmp);
  int need;
  if (!v) {
    last_error = 203;
    return 0;
  }
  need = df_utf16_len(v);
  if (need + 1 > size) return need + 1;
  return df_to_utf16(v, buf, size);
}

int GetLastError(void)
{
  return last_error;
}

void *LocalFree(void *mem)
{
  free(mem);
  return NULL;
}

int GetFileAttributes(const char *file)
{
  char *p = df_path(file);
  int a = df_attributes(p, 0);
  free(p);
  return a;
}

/* Only the read-only bit has a meaning here: it removes the write permission. */
int SetFileAttributes(const char *file, int attributes)
{
  char *p = df_path(file);
  struct stat st;
  int ok = 0;
  if (stat(p, &st) == 0)
    ok = chmod(p, (attributes & 1) ? (st.st_mode & ~0222) : (st.st_mode | S_IWUSR)) == 0;
  free(p);
  return ok;
}

int RemoveDirectory(const char *dir)
{
  char *p = df_path(dir);
  int ok = rmdir(p) == 0;
  free(p);
  return ok;
}

/* Deleting or moving at the next restart has no meaning here: nothing is done. */
int MoveFileEx(const char *from, const char *to, int flags)
{
  (void)from; (void)to; (void)flags;
  last_error = 50;
  return 0;
}

static void fill(WIN32_FIND_DATA *fd, const char *folder, const char *name)
{
  char *full = malloc(strlen(folder) + strlen(name) + 2);
  sprintf(full, "%s/%s", folder, name);
  memset(fd, 0, sizeof *fd);
  fd->dwFileAttributes = df_attributes(full, 1);
  df_to_wchar(name, fd->cFileName, 260);
  free(full);
}

static int matches(const char *pattern, const char *name)
{
  if (!strcmp(name, ".") || !strcmp(name, "..")) return !strcmp(pattern, name);
  return !strcmp(pattern, "*") || !strcmp(pattern, "*.*") || fnmatch(pattern, name, FNM_CASEFOLD) == 0;
}

int FindNextFile(FIND *f, WIN32_FIND_DATA *fd)
{
  struct dirent *e;
  if (!f || f == INVALID || !f->dir) return 0;
  while ((e = readdir(f->dir)) != NULL) {
    if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
    if (matches(f->pattern, e->d_name)) {
      fill(fd, f->folder, e->d_name);
      return 1;
    }
  }
  last_error = 18;
  return 0;
}

/* Lists a folder through a pattern such as dir\*.*, or finds one named entry. */
void *FindFirstFile(const char *pattern, WIN32_FIND_DATA *fd)
{
  char *p = df_path(pattern), *slash = strrchr(p, '/');
  FIND *f = calloc(1, sizeof *f);
  struct stat st;
  f->folder = strdup(slash ? (slash == p ? "/" : p) : ".");
  if (slash && slash != p) f->folder[slash - p] = 0;
  f->pattern = strdup(slash ? slash + 1 : p);
  free(p);
  if (!strpbrk(f->pattern, "*?")) {
    char *full = malloc(strlen(f->folder) + strlen(f->pattern) + 2);
    sprintf(full, "%s/%s", f->folder, f->pattern);
    if (lstat(full, &st) == 0) {
      fill(fd, f->folder, f->pattern);
      free(full);
      return f;
    }
    free(full);
  } else if ((f->dir = opendir(f->folder)) != NULL && FindNextFile(f, fd)) {
    return f;
  }
  if (f->dir) closedir(f->dir);
  free(f->folder); free(f->pattern); free(f);
  last_error = 2;
  return INVALID;
}

int FindClose(FIND *f)
{
  if (!f || f == INVALID) return 0;
  if (f->dir) closedir(f->dir);
  free(f->folder); free(f->pattern); free(f);
  return 1;
}
