/*
 * Stand-in for Windows' msvcrt.dll on Linux, for the program's pellalix.C binding: malloc and
 * free come from the C library this file is linked against.
 */
#include <stdlib.h>

void *(*const df_msvcrt_malloc)(size_t) = malloc;
