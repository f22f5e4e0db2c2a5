/*
 * Stand-in for the program's own licence library dfLic.dll on Linux (galtefen.License).
 * It refuses every key: the status is always "invalid key", no feature is enabled, nothing is
 * an evaluation and no key is stored or read.
 */
#include <stddef.h>

#define KEY_INVALID 0x08

static const char refusal[] = "The license key is not valid.";

void ActivateLicense(const char *key, const char *name, const char *company, const char *email,
                     const char *phone, const char *street, char *id)
{
  (void)key; (void)name; (void)company; (void)email; (void)phone; (void)street; (void)id;
}

int DaysLeft(void) { return 0; }

int DefineProduct(int id, const char *name, int major, int minor, const char *verification,
                  const char *master)
{
  (void)id; (void)name; (void)major; (void)minor; (void)verification; (void)master;
  return 0;
}

void DeleteKeys(void) { }

int Duration(void) { return 0; }

int GetStatus(void) { return KEY_INVALID; }

int Initialize(void) { return 0; }

int IsFeatureEnabledEx(int feature, int subFeature)
{
  (void)feature; (void)subFeature;
  return 0;
}

int LicenseType(void) { return 0; }

void PublicKey(const char *key) { (void)key; }

void ReadKeys(char *keyFile, char *keyVerifyData)
{
  if (keyFile) keyFile[0] = 0;
  if (keyVerifyData) keyVerifyData[0] = 0;
}

void ReleaseLicense(const char *email, const char *key, const char *textId, char *id)
{
  (void)email; (void)key; (void)textId; (void)id;
}

void StoreKeys(const char *keyFile, const char *keyVerifyData) { (void)keyFile; (void)keyVerifyData; }

void Uninitialize(void) { }

void UseProxyServer(int fUseProxy, const char *server, const char *port, const char *credentials)
{
  (void)fUseProxy; (void)server; (void)port; (void)credentials;
}

int ValidateFile(void) { return 0; }

const char *ValidateLicense(const char *key)
{
  (void)key;
  return refusal;
}

const char *ValidateLicenseEx(const char *name, const char *key)
{
  (void)name; (void)key;
  return refusal;
}
