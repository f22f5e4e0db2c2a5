/*
 * JNA binding to the native dfLic licensing library, together with named status and type codes.
 */
package galtefen;

import app.App;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface License extends Library {
  /**
   * There is no applet branch here: the name is always relative, with an x64 subfolder on 64-bit.
   */
  public static final String library  = App.is64bit() ? "x64\\dfLic" : "dfLic";
  /**
   * loadLibrary runs during interface initialization, so a load failure surfaces on the first use
   * of License.
   */
  public final License       INSTANCE = (License)Native.loadLibrary(library, License.class);

  /**
   * Each status is a distinct single bit from 0x02 to 0x200, so an int status can be tested
   * against one with a bitwise AND; all of them fit in a short.
   */
  public static final short  ELicenseStatus_EKeyPermanent       = 0x02;
  public static final short  ELicenseStatus_EKeyDemo            = 0x04;
  public static final short  ELicenseStatus_EKeyInvalid         = 0x08;
  public static final short  ELicenseStatus_EKeyProductInvalid  = 0x10;
  public static final short  ELicenseStatus_EKeyVersionInvalid  = 0x20;
  public static final short  ELicenseStatus_EKeyExpired         = 0x40;
  public static final short  ELicenseStatus_EKeyTampered        = 0x80;
  public static final short  ELicenseStatus_EKeyMachineInvalid  = 0x100;
  public static final short  ELicenseStatus_EKeyNeedsActivation = 0x200;

  /**
   * The type codes are distinct values rather than single bits, so they are matched by equality,
   * not masked.
   */
  public static final short  ELicenseType_Activation   = 0x41;
  public static final short  ELicenseType_ComputerName = 0x43;
  public static final short  ELicenseType_Evaluation   = 0x45;
  public static final short  ELicenseType_Generic      = 0x47;
  public static final short  ELicenseType_UserDefined  = 0x55;


  public void    ActivateLicense(String skey, String name, String company, String email, String phone, String street, byte[] bId);
  public int     DaysLeft();
  public int     DefineProduct(int nId, String sName, int nMajorVersion, int nMinorVersion, String sVerification, String sMasterVerification);
  public void    DeleteKeys();
  public int     Duration();
  public int     GetStatus();
  public int     Initialize();
  public boolean IsFeatureEnabledEx(int nFeatureId, int nSubFeatureId);
  public int     LicenseType();
  public void    PublicKey(String sKey);
  public void    ReadKeys(byte[] bKeyFile, byte[] bKeyVerifyData);
  public void    ReleaseLicense(String email, String activationkey, String textid, byte[] bId);
  public void    StoreKeys(String keyfile, String keyverifydata);
  public void    Uninitialize();
  public void    UseProxyServer(boolean fUseProxy, String server, String port, String credentials);
  public boolean ValidateFile();
  public String  ValidateLicense(String sKey);
  public String  ValidateLicenseEx(String name, String activationkey);
}
