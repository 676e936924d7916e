/*
 * Declares a callback contract with overloaded link methods, one for each of nine screen classes,
 * plus unLink to detach and getAsynk to return a string. Which link overload runs is chosen at
 * compile time from the argument's static type.
 */
package fentara.me.vpnip;

import fentara.me.vpnip.activitys.MyActivity;
import fentara.me.vpnip.activitys.RegisterActivity;
import fentara.me.vpnip.activitys.SignIn;
import fentara.me.vpnip.activitys.testMain;
import fentara.me.vpnip.fragments.BuyNowActivity;
import fentara.me.vpnip.fragments.PaymentsActivity;
import fentara.me.vpnip.fragments.ProfileActivity;
import fentara.me.vpnip.fragments.SelectCountry;
import fentara.me.vpnip.fragments.SliderFragment;

public interface MyAsync {
    void link(testMain testMain);

    void link(SignIn signIn);

    void link(ProfileActivity profileActivity);

    void link(BuyNowActivity buyNowActivity);

    void link(PaymentsActivity paymentsActivity);

    void link(SliderFragment sliderFragment);

    void link(MyActivity myActivity);

    void link(SelectCountry selectCountry);

    void link(RegisterActivity registerActivity);

    void unLink();

    String getAsynk();
}
