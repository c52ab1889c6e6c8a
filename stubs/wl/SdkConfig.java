// Stand-in for the mock card SDK's SdkConfig: the tenant settings a session may be built with.
package wl;

public interface SdkConfig {
}
