/*
 * Stand-in for Windows' advapi32.dll on Linux, for the program's pellalix.Advapi32 binding.
 * The registry is a small text file (DF_REGISTRY, else ~/.config/DiskFerret/registry) with one
 * line a value, "KEY<tab>NAME<tab>DATA", or a key alone; names compare without case, as on
 * Windows. LogonUser is a plain sign-in stand-in: the current login name with any non-empty
 * password. File owners are SIDs S-1-22-1-<uid>.
 */
#include "common.h"
#include <pthread.h>
#include <pwd.h>
#include <unistd.h>

#define MAX_LINES 4096
#define MAX_KEYS 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *keys[MAX_KEYS];         /* open keys by handle - 1 */
static char *lines[MAX_LINES];
static int nlines;

static void registry_file(char *buf, size_t len)
{
  if (getenv("DF_REGISTRY")) snprintf(buf, len, "%s", getenv("DF_REGISTRY"));
  else if (getenv("XDG_CONFIG_HOME")) snprintf(buf, len, "%s/DiskFerret/registry", getenv("XDG_CONFIG_HOME"));
  else snprintf(buf, len, "%s/.config/DiskFerret/registry", getenv("HOME") ? getenv("HOME") : ".");
}

static void load(void)
{
  char file[1024], buf[4096];
  FILE *f;
  while (nlines > 0) free(lines[--nlines]);
  registry_file(file, sizeof file);
  if (!(f = fopen(file, "r"))) return;
  while (nlines < MAX_LINES && fgets(buf, sizeof buf, f)) {
    buf[strcspn(buf, "\r\n")] = 0;
    if (buf[0]) lines[nlines++] = strdup(buf);
  }
  fclose(f);
}

static void save(void)
{
  char file[1024], *c;
  FILE *f;
  int i;
  registry_file(file, sizeof file);
  for (c = strchr(file + 1, '/'); c; c = strchr(c + 1, '/')) {
    *c = 0;
    mkdir(file, 0755);
    *c = '/';
  }
  if (!(f = fopen(file, "w"))) return;
  for (i = 0; i < nlines; i++) fprintf(f, "%s\n", lines[i]);
  fclose(f);
}

/* The length of the key part of a line. */
static size_t key_len(const char *line)
{
  return strcspn(line, "\t");
}

/* True when the line belongs to the key (or, with fBelow, to the key or a key below it). */
static int in_key(const char *line, const char *key, int fBelow)
{
  size_t n = strlen(key), k = key_len(line);
  if (strncasecmp(line, key, n)) return 0;
  return k == n || (fBelow && k > n && line[n] == '\\');
}

/* The name and data of a value line, or NULL for a line with the key alone. */
static const char *value_name(const char *line, size_t *len)
{
  const char *name = line + key_len(line);
  if (!*name) return NULL;
  name++;
  *len = strcspn(name, "\t");
  return name;
}

static char *key_path(int hKey, const char *sub)
{
  const char *root = NULL;
  char *path;
  if (hKey == (int)0x80000000) root = "HKCR";
  else if (hKey == (int)0x80000001) root = "HKCU";
  else if (hKey == (int)0x80000002) root = "HKLM";
  else if (hKey == (int)0x80000003) root = "HKU";
  else if (hKey > 0 && hKey <= MAX_KEYS) root = keys[hKey - 1];
  if (!root) return NULL;
  path = malloc(strlen(root) + strlen(sub ? sub : "") + 2);
  if (sub && *sub) sprintf(path, "%s\\%s", root, sub);
  else strcpy(path, root);
  return path;
}

static int find_value(const char *key, const char *name)
{
  int i;
  size_t len;
  for (i = 0; i < nlines; i++) {
    const char *n = value_name(lines[i], &len);
    if (n && in_key(lines[i], key, 0) && len == strlen(name) && !strncasecmp(n, name, len)) return i;
  }
  return -1;
}

static void remove_line(int i)
{
  free(lines[i]);
  memmove(lines + i, lines + i + 1, (nlines - i - 1) * sizeof *lines);
  nlines--;
}

/* A key stays when its last value or subkey goes: it is then kept as a line of its own. */
static void keep_key(const char *key)
{
  int i;
  for (i = 0; i < nlines; i++)
    if (in_key(lines[i], key, 1)) return;
  if (nlines < MAX_LINES) lines[nlines++] = strdup(key);
}

int RegOpenKeyEx(int hKey, const char *sub, int options, int sam, int *phk)
{
  char *path;
  int i, found = 0, ret = 2;
  (void)options; (void)sam;
  pthread_mutex_lock(&lock);
  load();
  if ((path = key_path(hKey, sub)) != NULL) {
    for (i = 0; i < nlines && !found; i++) found = in_key(lines[i], path, 1);
    for (i = 0; found && i < MAX_KEYS; i++)
      if (!keys[i]) {
        keys[i] = path;
        *phk = i + 1;
        path = NULL;
        ret = 0;
        break;
      }
    free(path);
  }
  pthread_mutex_unlock(&lock);
  return ret;
}

/* A string value as UTF-16 into data; *cb counts bytes, as on Windows. */
int RegQueryValueEx(int hKey, const char *name, int *reserved, int *type, uint16_t *data, int *cb)
{
  char *key;
  int i, ret = 2;
  size_t len = 0;
  (void)reserved;
  pthread_mutex_lock(&lock);
  load();
  if ((key = key_path(hKey, NULL)) != NULL && (i = find_value(key, name ? name : "")) >= 0) {
    const char *d = value_name(lines[i], &len);
    d += len;
    d = *d ? d + 1 : d;
    if (type) *type = 1;
    if (!data || !cb || (df_utf16_len(d) + 1) * 2 > *cb) {
      ret = data ? 234 : 0;
      if (cb) *cb = (df_utf16_len(d) + 1) * 2;
    } else {
      *cb = (df_to_utf16(d, data, *cb / 2) + 1) * 2;
      ret = 0;
    }
  }
  free(key);
  pthread_mutex_unlock(&lock);
  return ret;
}

int RegEnumValue(int hKey, int index, uint16_t *name, int *cchName, int *reserved, int *type, char *data, int *cbData)
{
  char *key, *copy;
  int i, n = 0, ret = 259;
  size_t len;
  (void)reserved; (void)type; (void)data; (void)cbData;
  pthread_mutex_lock(&lock);
  load();
  if ((key = key_path(hKey, NULL)) != NULL)
    for (i = 0; i < nlines; i++) {
      const char *v = value_name(lines[i], &len);
      if (!v || !in_key(lines[i], key, 0) || n++ != index) continue;
      copy = strndup(v, len);
      if (df_utf16_len(copy) + 1 > *cchName) ret = 234;
      else {
        *cchName = df_to_utf16(copy, name, *cchName);
        ret = 0;
      }
      free(copy);
      break;
    }
  free(key);
  pthread_mutex_unlock(&lock);
  return ret;
}

int RegDeleteValue(int hKey, const char *name)
{
  char *key;
  int i, ret = 2;
  pthread_mutex_lock(&lock);
  load();
  if ((key = key_path(hKey, NULL)) != NULL && (i = find_value(key, name ? name : "")) >= 0) {
    remove_line(i);
    keep_key(key);
    save();
    ret = 0;
  }
  free(key);
  pthread_mutex_unlock(&lock);
  return ret;
}

int RegDeleteKey(int hKey, const char *sub)
{
  char *key;
  int i, ret = 2;
  pthread_mutex_lock(&lock);
  load();
  if (sub && *sub && (key = key_path(hKey, sub)) != NULL) {
    for (i = nlines - 1; i >= 0; i--)
      if (in_key(lines[i], key, 1)) {
        remove_line(i);
        ret = 0;
      }
    free(key);
    if (ret == 0) {
      key = key_path(hKey, NULL);
      keep_key(key);
      free(key);
      save();
    }
  }
  pthread_mutex_unlock(&lock);
  return ret;
}

int RegCloseKey(int hKey)
{
  pthread_mutex_lock(&lock);
  if (hKey > 0 && hKey <= MAX_KEYS) {
    free(keys[hKey - 1]);
    keys[hKey - 1] = NULL;
  }
  pthread_mutex_unlock(&lock);
  return 0;
}

static const char *login_name(void)
{
  struct passwd *pw;
  if (getenv("USER")) return getenv("USER");
  pw = getpwuid(getuid());
  return pw ? pw->pw_name : "";
}

int LogonUser(const char *user, const char *domain, const char *pwd, int type, int provider, void **token)
{
  (void)domain; (void)type; (void)provider;
  if (!user || !pwd || !*pwd || strcmp(user, login_name())) return 0;
  if (token) *token = (void *)(intptr_t)1;
  return 1;
}

/* The security descriptor is the owner's uid. */
int GetFileSecurity(const char *file, long info, void *sd, int len, int *needed)
{
  char *p = df_path(file);
  struct stat st;
  int ok = lstat(p, &st) == 0;
  (void)info;
  free(p);
  if (!ok) return 0;
  *needed = sizeof(unsigned);
  if (!sd || len < (int)sizeof(unsigned)) return 0;
  memcpy(sd, &st.st_uid, sizeof(unsigned));
  return 1;
}

int GetSecurityDescriptorOwner(void *sd, void **owner, unsigned char *defaulted)
{
  *owner = sd;
  if (defaulted) defaulted[0] = 0;
  return 1;
}

/* The SID text, in wide characters, freed with LocalFree. */
int ConvertSidToStringSid(void *sid, wchar_t **str)
{
  char buf[64];
  snprintf(buf, sizeof buf, "S-1-22-1-%u", *(unsigned *)sid);
  *str = malloc(sizeof(wchar_t) * (strlen(buf) + 1));
  df_to_wchar(buf, *str, strlen(buf) + 1);
  return 1;
}

int ConvertStringSidToSid(const char *str, void **sid)
{
  unsigned uid;
  char end;
  if (!str || sscanf(str, "S-1-22-1-%u%c", &uid, &end) != 1) return 0;
  *sid = malloc(sizeof uid);
  memcpy(*sid, &uid, sizeof uid);
  return 1;
}

/* The account name of the uid (or the number itself) and this host as its domain. */
int LookupAccountSid(const char *system, void *sid, uint16_t *name, long *cchName, uint16_t *domain,
                     long *cchDomain, int *use)
{
  char buf[256];
  struct passwd *pw = getpwuid(*(unsigned *)sid);
  (void)system;
  if (pw) snprintf(buf, sizeof buf, "%s", pw->pw_name);
  else snprintf(buf, sizeof buf, "%u", *(unsigned *)sid);
  *cchName = df_to_utf16(buf, name, (int)*cchName);
  if (gethostname(buf, sizeof buf) != 0) strcpy(buf, "localhost");
  buf[sizeof buf - 1] = 0;
  *cchDomain = df_to_utf16(buf, domain, (int)*cchDomain);
  if (use) *use = 1;
  return 1;
}
