/*
 * Declares one login callback that receives an error message, the user, a token and a Facebook
 * flag.
 */
package com.obvetor.application.network.listen;

import com.obvetor.application.entity.User;
import com.obvetor.application.network.newapilib.lib.NetworkResponseListener;

public interface GeneralLoginListener extends NetworkResponseListener {
    void handleGeneralLogin(String errorMessage, User user, String token, boolean isFacebook);
}
