/*
 * Fragment for a slider panel showing connection details: a button, public IP, country name and
 * flag, membership type and remaining days. onCreateView inflates the layout and caches each view,
 * and the public setters let the host update them. Some setters also keep the last value in
 * fields. The setters use the cached views directly, so they must be called only after
 * onCreateView has run.
 */
package fentara.me.vpnip.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branerel.pty.ltd.R;

import fentara.me.vpnip.MyAsync;

public class SliderFragment extends Fragment {
    public Button btnSlider;
    static int top=0;
    TextView tvIPAddress;
    TextView tvCountrySlide;
    TextView tvMembershipType;
    TextView tvRemainingDays;
    ImageView ivCountrySlide;
    ImageView ivPublicIP;
    ListView journalListView;
    FrameLayout frameSlider;
    int drCountry;
    int drIp;
    public MyAsync myAsync = null;
    String strIp=null;
    String strCounry=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Looked up in the host activity's layout, not in the inflated one, so it is null if the
        // activity has no such view.
        journalListView=getActivity().findViewById(R.id.lvRecentServers);
        View v=inflater.inflate(R.layout.slide_fragment, null);
        btnSlider=v.findViewById(R.id.btnSliderBottom);
        tvIPAddress=v.findViewById(R.id.tvIPAddress);
        tvCountrySlide=v.findViewById(R.id.tvCountrySlide);
        tvMembershipType=v.findViewById(R.id.tvMembershipType);
        tvRemainingDays=v.findViewById(R.id.tvRemainingDays);
        ivCountrySlide=v.findViewById(R.id.ivCountrySlide);
        ivPublicIP=v.findViewById(R.id.ivPublicIP);
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    public void setBtnSlider(String btn){
        btnSlider.setText(btn);
    }
    public void setBtnSliderColor(int color){
        btnSlider.setBackgroundColor(color);
    }
    /**
     * Also keeps the text in strIp alongside the view.
     */
    public void setTvIPAddress(String ip) {
        strIp=ip;
        tvIPAddress.setText(ip);
    }
    /**
     * Also keeps the name in strCounry alongside the view.
     */
    public void setTvCountrySlide(String countryName) {
        strCounry=countryName;
        tvCountrySlide.setText(countryName);
    }
    public void setTvMembershipType(String type) {
        tvMembershipType.setText(type);
    }
    public void setTvRemainingDays(String days) {
        tvRemainingDays.setText(days);
    }
    /**
     * Stores the drawable id in drCountry as well as showing it; setIvPublicIP does the same with
     * drIp.
     */
    public void setIvCountrySlide(int idDrawable){
        drCountry=idDrawable;
        ivCountrySlide.setImageResource(idDrawable);
    }
    public void setIvPublicIP(int idDrawable) {
        drIp=idDrawable;
        ivPublicIP.setImageResource(idDrawable);
    }
}
