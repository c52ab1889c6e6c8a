// Stand-in for the mock card SDK's PersonalInfo: the personal information the simulated card holds.
package wl;

public class PersonalInfo {
  public enum Gender {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    private final int code;

    Gender(int code) {
      this.code = code;
    }

    public int code() {
      return code;
    }
  }

  public final String commonName;
  public final String address;
  public final String dateOfBirth;
  public final Gender gender;

  public PersonalInfo(String commonName, String address, String dateOfBirth, Gender gender) {
    this.commonName = commonName;
    this.address = address;
    this.dateOfBirth = dateOfBirth;
    this.gender = gender;
  }
}
