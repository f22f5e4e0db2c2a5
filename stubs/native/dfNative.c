/*
 * Stand-in for the program's own native library dfNative.dll on Linux (galtefen.DfNative):
 * folder listings, file times, owners and link targets over POSIX. Listings are records
 * "handle|name|attrib|size|modified|created|accessed[|ownerSid]" (the handle in the first record
 * only), with times in Java epoch milliseconds. The Windows properties sheet and Internet
 * Explorer's history do not exist here, so those two calls do nothing.
 */
#include "common.h"
#include <dirent.h>
#include <fcntl.h>
#include <pthread.h>
#include <unistd.h>

#define MAX_FINDS 1024

typedef struct {
  DIR *dir;
  char *path;
} FIND;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static FIND finds[MAX_FINDS];      /* open listings by handle - 1 */
static __thread char link_target[4096];

static long long ms(struct timespec t)
{
  return (long long)t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

/* Modified, created (the birth time where the file system keeps one) and accessed times. */
static int file_times(const char *path, long long *m, long long *c, long long *a)
{
  struct stat st;
  struct statx sx;
  if (lstat(path, &st) != 0) return 0;
  *m = ms(st.st_mtim);
  *a = ms(st.st_atim);
  *c = *m;
  if (statx(AT_FDCWD, path, AT_SYMLINK_NOFOLLOW, STATX_BTIME, &sx) == 0 && (sx.stx_mask & STATX_BTIME))
    *c = (long long)sx.stx_btime.tv_sec * 1000 + sx.stx_btime.tv_nsec / 1000000;
  return 1;
}

static void close_find(int h)
{
  if (h < 1 || h > MAX_FINDS) return;
  pthread_mutex_lock(&lock);
  if (finds[h - 1].dir) closedir(finds[h - 1].dir);
  free(finds[h - 1].path);
  finds[h - 1].dir = NULL;
  finds[h - 1].path = NULL;
  pthread_mutex_unlock(&lock);
}

/* Writes the next entry of listing h as a record; at the end the listing is closed. */
static int next_record(int h, int fFirst, int fOwner, char *buf, int len)
{
  FIND *f = &finds[h - 1];
  struct dirent *e;
  while ((e = readdir(f->dir)) != NULL) {
    char *full, sid[64] = "";
    struct stat st;
    long long m, c, a;
    int n;
    if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..") || strchr(e->d_name, '|')) continue;
    full = malloc(strlen(f->path) + strlen(e->d_name) + 2);
    sprintf(full, "%s/%s", f->path, e->d_name);
    if (lstat(full, &st) != 0 || !file_times(full, &m, &c, &a)) {
      free(full);
      continue;
    }
    if (fOwner && !df_owner_sid(full, sid, sizeof sid)) strcpy(sid, "unknown");
    n = fFirst ? snprintf(buf, len, "%d|", h) : 0;
    snprintf(buf + n, len - n, "%s|%d|%lld|%lld|%lld|%lld%s%s", e->d_name, df_attributes(full, 0),
             S_ISDIR(st.st_mode) ? 0LL : (long long)st.st_size, m, c, a, fOwner ? "|" : "", sid);
    free(full);
    return 1;
  }
  close_find(h);
  return 0;
}

int dfFindFirstFile(const char *dir, int fOwner, char *buf, int len)
{
  char *p = df_path(dir);
  DIR *d = opendir(p);
  int h, i;
  if (!d) {
    free(p);
    return 0;
  }
  pthread_mutex_lock(&lock);
  for (i = 0; i < MAX_FINDS && finds[i].dir; i++);
  if (i == MAX_FINDS) {
    pthread_mutex_unlock(&lock);
    closedir(d);
    free(p);
    return 0;
  }
  finds[i].dir = d;
  finds[i].path = p;
  pthread_mutex_unlock(&lock);
  h = i + 1;
  return next_record(h, 1, fOwner, buf, len);
}

int dfFindNextFile(int h, const char *dir, int fOwner, char *buf, int len)
{
  (void)dir;
  if (h < 1 || h > MAX_FINDS || !finds[h - 1].dir) return 0;
  return next_record(h, 0, fOwner, buf, len);
}

void dfFindClose(int h)
{
  close_find(h);
}

void dfGetFileTime(const char *file, int fDir, char *buf, int len)
{
  char *p = df_path(file);
  long long m, c, a;
  (void)fDir;
  if (file_times(p, &m, &c, &a)) snprintf(buf, len, "%lld|%lld|%lld", m, c, a);
  else snprintf(buf, len, "0|0|0");
  free(p);
}

void dfGetOwner(const char *file, char *buf, int len)
{
  char *p = df_path(file);
  if (!df_owner_sid(p, buf, len)) snprintf(buf, len, "unknown");
  free(p);
}

void dfGetProperties(const char *file)
{
  (void)file;
}

void DeleteIEHistory(void)
{
}

/* The path a link leads to, or NULL. */
const char *GetLinkTarget(const char *path)
{
  char *p = df_path(path);
  const char *ret = realpath(p, link_target) ? link_target : NULL;
  free(p);
  return ret;
}

/* The target of a link, or "" for anything else. */
const char *GetShortcutTarget(const char *path)
{
  char *p = df_path(path);
  struct stat st;
  const char *ret = "";
  if (lstat(p, &st) == 0 && S_ISLNK(st.st_mode) && realpath(p, link_target)) ret = link_target;
  free(p);
  return ret;
}
