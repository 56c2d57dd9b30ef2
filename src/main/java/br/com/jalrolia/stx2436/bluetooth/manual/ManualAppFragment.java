/*
 * Builds the manual's app page. It inflates a layout, expands its ViewStub and wires ten
 * ImageButtons to this fragment as their click listener. Labels, icons and the description are set
 * to fixed black colours and drawables whatever the theme. A click maps the button to a numeric
 * code, builds a ManualCustomAppFragment from it, and adds that fragment over the visible one in
 * flContent with a back-stack entry, so Back returns here. The fragment keeps no state; every view
 * is looked up again on each onCreateView.
 */
package br.com.jalrolia.stx2436.bluetooth.manual;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.fragments.BaseSimpleFragment;

public class ManualAppFragment extends BaseSimpleFragment implements View.OnClickListener {
    public ManualAppFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_manual_app, container, false);
        // Inflate the stub and get the root of the inflated hierarchy
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub);
        // stub.inflate swaps the stub for its layout and returns that layout's root. The buttons
        // and their labels are looked up in that tree, while txtDesc is looked up in rootView.
        View inflatedView = stub.inflate();
        LinearLayout linearLayoutMain = (LinearLayout)inflatedView.findViewById(R.id.linearLayoutMain);
        ImageButton btGraphicEq = (ImageButton)inflatedView.findViewById(R.id.button);
        // All ten buttons share this listener; onClick tells them apart by view id, so a new
        // button needs both a listener here and a case there.
        btGraphicEq.setOnClickListener(this);
        ImageButton btParamEq = (ImageButton)inflatedView.findViewById(R.id.button2);
        btParamEq.setOnClickListener(this);
        ImageButton btCrossover = (ImageButton)inflatedView.findViewById(R.id.button3);
        btCrossover.setOnClickListener(this);
        ImageButton btRouter = (ImageButton)inflatedView.findViewById(R.id.button4);
        btRouter.setOnClickListener(this);
        ImageButton btLevel = (ImageButton)inflatedView.findViewById(R.id.button5);
        btLevel.setOnClickListener(this);
        ImageButton btLimiter = (ImageButton)inflatedView.findViewById(R.id.button6);
        btLimiter.setOnClickListener(this);
        ImageButton btDelay = (ImageButton)inflatedView.findViewById(R.id.button7);
        btDelay.setOnClickListener(this);
        ImageButton btPhase = (ImageButton)inflatedView.findViewById(R.id.button8);
        btPhase.setOnClickListener(this);
        ImageButton btAudioGen = (ImageButton)inflatedView.findViewById(R.id.button9);
        btAudioGen.setOnClickListener(this);
        ImageButton btBattery = (ImageButton)inflatedView.findViewById(R.id.button10);
        btBattery.setOnClickListener(this);
        TextView txtGraphicEq = (TextView)inflatedView.findViewById(R.id.txtGraphicEqualizer);
        // setSelected(true) lets a TextView scroll when its layout asks for marquee ellipsizing,
        // and each of the ten labels gets it.
        txtGraphicEq.setSelected(true);
        TextView txtParamEq =(TextView)inflatedView.findViewById(R.id.txtParamEqualizer);
        txtParamEq.setSelected(true);
        TextView txtCrossover = (TextView)inflatedView.findViewById(R.id.txtCrossover);
        txtCrossover.setSelected(true);
        TextView txtRouter = (TextView)inflatedView.findViewById(R.id.txtRouter);
        txtRouter.setSelected(true);
        TextView txtLevel = (TextView)inflatedView.findViewById(R.id.txtLevel);
        txtLevel.setSelected(true);
        TextView txtLimiter =(TextView)inflatedView.findViewById(R.id.txtLimiter);
        txtLimiter.setSelected(true);
        TextView txtDelay  = (TextView)inflatedView.findViewById(R.id.txtDelay);
        txtDelay.setSelected(true);
        TextView txtPhase  = (TextView)inflatedView.findViewById(R.id.txtPhase);
        txtPhase.setSelected(true);
        TextView txtAudioGenerator  = (TextView)inflatedView.findViewById(R.id.txtAudioGenerator);
        txtAudioGenerator.setSelected(true);
        TextView txtBattery  = (TextView)inflatedView.findViewById(R.id.txtBattery);
        txtBattery.setSelected(true);

        TextView txtDesc  = (TextView)rootView.findViewById(R.id.txtDesc);
        txtDesc.setTextColor(Color.BLACK);

        // old android versions
        if(Build.VERSION.SDK_INT < 16) {
            // setBackground only exists from API level 16, so older devices use
            // setBackgroundDrawable. Both branches set the same drawables on the same buttons, so
            // a change has to be made in both.
            btGraphicEq.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_graph_eq_preto));
            btParamEq.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_parametric_eq_preto));
            btCrossover.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_crossover_preto));
            btRouter.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_router_preto));
            btLevel.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_level_preto));
            btLimiter.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_limiter_preto));
            btDelay.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_delay_preto));
            btPhase.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_phase_preto));
            btAudioGen.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_audio_generate_preto));
            btBattery.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_battery_preto));
        } else {
            btGraphicEq.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_graph_eq_preto));
            btParamEq.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_parametric_eq_preto));
            btCrossover.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_crossover_preto));
            btRouter.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_router_preto));
            btLevel.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_level_preto));
            btLimiter.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_limiter_preto));
            btDelay.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_delay_preto));
            btPhase.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_phase_preto));
            btAudioGen.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_audio_generate_preto));
            btBattery.setBackground(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.icon_battery_preto));
        }

        // Each of the ten labels is set to black after the icons, the same as txtDesc above.
        txtGraphicEq.setTextColor(Color.BLACK);
        txtParamEq.setTextColor(Color.BLACK);
        txtCrossover.setTextColor(Color.BLACK);
        txtRouter.setTextColor(Color.BLACK);
        txtLevel.setTextColor(Color.BLACK);
        txtLimiter.setTextColor(Color.BLACK);
        txtDelay.setTextColor(Color.BLACK);
        txtPhase.setTextColor(Color.BLACK);
        txtAudioGenerator.setTextColor(Color.BLACK);
        txtBattery.setTextColor(Color.BLACK);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both stay null when the clicked id matches none of the ten cases, and then no
        // transaction runs.
        ManualCustomAppFragment fragment = null;
        String tag = null;
        switch (view.getId()) {
            // The codes are not consecutive: buttons 1 to 10 give 0, 1, 6, 10, 11, 12, 16, 17, 99
            // and 20. Each code is chosen here by the button's id, not by its position.
            case R.id.button:
                fragment = ManualCustomAppFragment.newInstance(0);
                // Every case uses this same tag, so all manual pages share one fragment tag and
                // one back-stack name.
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button2:
                fragment = ManualCustomAppFragment.newInstance(1);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button3:
                fragment = ManualCustomAppFragment.newInstance(6);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button4:
                fragment = ManualCustomAppFragment.newInstance(10);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button5:
                fragment = ManualCustomAppFragment.newInstance(11);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button6:
                fragment = ManualCustomAppFragment.newInstance(12);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button7:
                fragment = ManualCustomAppFragment.newInstance(16);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button8:
                fragment = ManualCustomAppFragment.newInstance(17);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button9:
                fragment = ManualCustomAppFragment.newInstance(99);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
            case R.id.button10:
                fragment = ManualCustomAppFragment.newInstance(20);
                tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualCustomDescFragment";
                break;
        }
        if (fragment != null) {
            // The transaction hides whatever MainActivity reports as visible and adds the new page
            // on top of it, rather than replacing it.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // hide current fragment
            ft.hide(((MainActivity)getActivity()).findVisibleFragment());
            // show or add
            ft.add(R.id.flContent, fragment, tag);
            // back stack
            ft.addToBackStack(tag);
            // commit runs the transaction later on the main thread, not right away.
            ft.commit();
        }
    }
}
