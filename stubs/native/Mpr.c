/*
 * Stand-in for Windows' mpr.dll on Linux, for the program's pellalix.Mpr binding: no drive
 * letter is mapped to a network share here, so every path answers "not connected".
 */
int WNetGetUniversalNameA(const char *path, int level, void *buffer, int *size)
{
  (void)path; (void)level; (void)buffer; (void)size;
  return 2250; /* ERROR_NOT_CONNECTED */
}
