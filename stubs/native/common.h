/*
 * Shared by the C stand-ins for the Windows libraries: paths with Windows separators, Windows
 * file attribute bits from lstat, owner SIDs, and UTF-8 to UTF-16 / wchar_t conversion.
 * Each library includes it, so no stand-in depends on another at link time.
 */
#define _GNU_SOURCE
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <sys/stat.h>
#include <sys/vfs.h>
#include <wchar.h>

/* A copy of path with '\' turned into '/'; the caller frees it. */
static inline char *df_path(const char *path)
{
  char *p = strdup(path ? path : ""), *c;
  for (c = p; *c; c++)
    if (*c == '\\') *c = '/';
  return p;
}

/* Pseudo file systems are shown like links, so that a scan lists them but does not descend. */
static inline int df_pseudo_fs(const char *path)
{
  static const long types[] = { 0x9fa0, 0x62656572, 0x1cd1, 0x27e0eb, 0x63677270, 0x64626720,
    0x74726163, 0x73636673, (long)0xcafe4a11, 0x6165676c, 0x62656570 };
  struct statfs fs;
  unsigned i;
  if (statfs(path, &fs) != 0) return 0;
  for (i = 0; i < sizeof types / sizeof types[0]; i++)
    if ((long)fs.f_type == types[i]) return 1;
  return 0;
}

/* Windows attribute bits of a path (already with '/' separators), -1 if it does not exist.
   A link is 0x400, plus 0x10 when it leads to a folder unless fNoLinkDir is set. */
static inline int df_attributes(const char *path, int fNoLinkDir)
{
  struct stat st, target;
  const char *name = strrchr(path, '/');
  int a = 0;
  if (lstat(path, &st) != 0) return -1;
  name = name ? name + 1 : path;
  if (S_ISLNK(st.st_mode)) {
    a |= fNoLinkDir ? 0x420 : 0x400;
    if (!fNoLinkDir && stat(path, &target) == 0 && S_ISDIR(target.st_mode)) a |= 0x10;
  } else if (S_ISDIR(st.st_mode)) {
    a |= df_pseudo_fs(path) ? 0x410 : 0x10;
  } else if (!S_ISREG(st.st_mode)) {
    a |= 0x4;
  }
  if (name[0] == '.' && strcmp(name, ".") && strcmp(name, "..")) a |= 0x2;
  if (!(st.st_mode & S_IWUSR)) a |= 0x1;
  return a ? a : 0x80;
}

/* Decodes one UTF-8 character, advancing *s; invalid bytes give U+FFFD. */
static inline uint32_t df_utf8_next(const unsigned char **s)
{
  const unsigned char *p = *s;
  uint32_t c = *p++;
  int n = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
  if (c >= 0x80 && n == 0) c = 0xFFFD;
  else if (n) c &= 0x3F >> n;
  while (n-- > 0) {
    if ((*p & 0xC0) != 0x80) { *s = p; return 0xFFFD; }
    c = (c << 6) | (*p++ & 0x3F);
  }
  *s = p;
  return c;
}

/* UTF-8 into at most max-1 UTF-16 units and a 0; returns the units written. */
static inline int df_to_utf16(const char *src, uint16_t *out, int max)
{
  const unsigned char *s = (const unsigned char *)src;
  int n = 0;
  while (*s) {
    uint32_t c = df_utf8_next(&s);
    int units = c >= 0x10000 ? 2 : 1;
    if (n + units > max - 1) break;
    if (units == 2) {
      c -= 0x10000;
      out[n++] = (uint16_t)(0xD800 + (c >> 10));
      out[n++] = (uint16_t)(0xDC00 + (c & 0x3FF));
    } else {
      out[n++] = (uint16_t)c;
    }
  }
  if (max > 0) out[n] = 0;
  return n;
}

/* The UTF-16 length of a UTF-8 string. */
static inline int df_utf16_len(const char *src)
{
  const unsigned char *s = (const unsigned char *)src;
  int n = 0;
  while (*s) n += df_utf8_next(&s) >= 0x10000 ? 2 : 1;
  return n;
}

/* UTF-8 into at most max-1 wchar_t and a 0. */
static inline void df_to_wchar(const char *src, wchar_t *out, int max)
{
  const unsigned char *s = (const unsigned char *)src;
  int n = 0;
  while (*s && n < max - 1) out[n++] = (wchar_t)df_utf8_next(&s);
  out[n] = 0;
}

/* The owner of a file as a SID in the form Windows gives Unix users: S-1-22-1-<uid>. */
static inline int df_owner_sid(const char *path, char *buf, int len)
{
  struct stat st;
  if (lstat(path, &st) != 0) return 0;
  snprintf(buf, len, "S-1-22-1-%u", (unsigned)st.st_uid);
  return 1;
}
