/*
 * View callbacks for a profile screen: the User, and four separate trade counts.
 */
package com.jalsano.app.interfaces;

import com.jalsano.app.models.User;

public interface IMine {
    public void showUser(User user);
    public void showTrade(int tobepaid,int topost,int waywill,int waitforrate);
}
