/*
 * Stand-in for Windows' shell32.dll on Linux, for the program's pellalix.Shell32 binding:
 * SHFileOperation deletes files and folders, to the freedesktop trash when undo is allowed.
 */
#include "common.h"
#include <dirent.h>
#include <errno.h>
#include <libgen.h>
#include <time.h>
#include <unistd.h>

typedef struct {
  void *hwnd;
  int wFunc;
  const char *pFrom;
  const char *pTo;
  short fFlags;
  int fAnyOperationsAborted;
  void *pNameMappings;
  const char *lpszProgressTitle;
} SHFILEOPSTRUCT;

#define FO_DELETE 3
#define FOF_ALLOWUNDO 0x40

/* Deletes a file, a link or a folder with all it holds, without following links. */
static int remove_all(const char *path)
{
  struct stat st;
  DIR *d;
  struct dirent *e;
  if (lstat(path, &st) != 0) return -1;
  if (S_ISDIR(st.st_mode) && (d = opendir(path)) != NULL) {
    while ((e = readdir(d)) != NULL) {
      char *child;
      if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
      child = malloc(strlen(path) + strlen(e->d_name) + 2);
      sprintf(child, "%s/%s", path, e->d_name);
      remove_all(child);
      free(child);
    }
    closedir(d);
    return rmdir(path);
  }
  return unlink(path);
}

static void mkdirs(char *dir)
{
  char *c;
  for (c = strchr(dir + 1, '/'); c; c = strchr(c + 1, '/')) {
    *c = 0;
    mkdir(dir, 0700);
    *c = '/';
  }
  mkdir(dir, 0700);
}

/* Moves a path into the trash of the freedesktop specification, with its .trashinfo record. */
static int trash(const char *path)
{
  char trash_dir[1024], files[1100], info[1100], target[1400], record[1500], when[32], *copy;
  const char *name;
  char real[4096];
  FILE *f;
  int n;
  time_t now = time(NULL);
  if (getenv("XDG_DATA_HOME")) snprintf(trash_dir, sizeof trash_dir, "%s/Trash", getenv("XDG_DATA_HOME"));
  else snprintf(trash_dir, sizeof trash_dir, "%s/.local/share/Trash", getenv("HOME") ? getenv("HOME") : "/tmp");
  snprintf(files, sizeof files, "%s/files", trash_dir);
  snprintf(info, sizeof info, "%s/info", trash_dir);
  mkdirs(files);
  mkdirs(info);
  copy = strdup(path);
  name = basename(copy);
  for (n = 0; n < 1000; n++) {
    if (n) snprintf(target, sizeof target, "%s/%s.%d", files, name, n);
    else snprintf(target, sizeof target, "%s/%s", files, name);
    snprintf(record, sizeof record, "%s/%s.trashinfo", info, target + strlen(files) + 1);
    if (access(target, F_OK) != 0 && access(record, F_OK) != 0) break;
  }
  free(copy);
  if (!realpath(path, real)) snprintf(real, sizeof real, "%s", path);
  strftime(when, sizeof when, "%Y-%m-%dT%H:%M:%S", localtime(&now));
  if (!(f = fopen(record, "w"))) return -1;
  fprintf(f, "[Trash Info]\nPath=%s\nDeletionDate=%s\n", real, when);
  fclose(f);
  if (rename(path, target) == 0) return 0;
  unlink(record);
  return -1;
}

int SHFileOperation(SHFILEOPSTRUCT *op)
{
  const char *from;
  int ret = 0;
  op->fAnyOperationsAborted = 0;
  if (op->wFunc != FO_DELETE || !op->pFrom) return 1026;
  for (from = op->pFrom; *from; from += strlen(from) + 1) {
    char *p = df_path(from);
    if ((op->fFlags & FOF_ALLOWUNDO) ? trash(p) : remove_all(p)) {
      ret = (errno == EACCES || errno == EPERM) ? 120 : errno == ENOENT ? 124 : 1026;
    }
    free(p);
  }
  return ret;
}

/* There is no list of recent documents to clear here. */
void SHAddToRecentDocs(int flags, const void *pv)
{
  (void)flags; (void)pv;
}
