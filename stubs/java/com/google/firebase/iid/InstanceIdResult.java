// Stand-in for the Firebase instance id result (push-token service, not served).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
