/*
 * Stand-in for Windows' wininet.dll on Linux, for the program's pellalix.Wininet binding:
 * there is no Internet Explorer here, so the URL cache is empty.
 */
#include <stddef.h>

void *FindFirstUrlCacheEntry(const char *pattern, void *info, int *size)
{
  (void)pattern; (void)info;
  if (size) *size = 0;
  return NULL;
}

int FindNextUrlCacheEntry(void *handle, void *info, int *size)
{
  (void)handle; (void)info;
  if (size) *size = 0;
  return 0;
}

int DeleteUrlCacheEntry(const void *url)
{
  (void)url;
  return 0;
}

int FindCloseUrlCache(void *handle)
{
  (void)handle;
  return 0;
}
