// Example for the stand-in host: plays the web console's (ISC) part in a password change. It starts the bundle
// as stubs/smcli does (Launcher.start()), finds the change-password handler through the bundle's extension
// point com.ibm.director.security.ChangePasswordHandler (DirectorChangePasswordHandler), hands its changePwd the
// event data of the console's change-password page and prints the handler's result (0 changed, 1 not changed).
// Usage (through stubs/smcli, for its settings): SMCLI_MAIN=com.ibm.director.standin.ChangePasswordExample
//     stubs/smcli USER OLDPASSWORD NEWPASSWORD VERIFYNEWPASSWORD
package com.ibm.director.standin;

import com.ibm.director.security.usermgmt.utils.DirectorChangePasswordHandler;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("Usage: ChangePasswordExample USER OLDPASSWORD NEWPASSWORD VERIFYNEWPASSWORD");
            System.exit(2);
        }
        int rc;
        try {
            Launcher.start();
            Map<String, String> eventData = new HashMap<String, String>();
            eventData.put("UserName", args[0]);
            eventData.put("OldPassword", args[1]);
            eventData.put("NewPassword", args[2]);
            eventData.put("VfyNewPassword", args[3]);
            rc = new DirectorChangePasswordHandler().getchangepwd_handler().changePwd(eventData);
            System.out.println("changePwd(" + args[0] + "): " + rc + (rc == 0 ? " (changed)" : " (not changed)"));
        } finally {
            Launcher.stop();
        }
        System.exit(rc);
    }
}
