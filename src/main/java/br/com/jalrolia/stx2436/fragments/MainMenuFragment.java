/*
 * Shows ten image buttons, each with a caption, and turns a tap into a module number from 1 to 10.
 * That number is passed to the hosting activity through ModuleSelectListener. onAttach requires
 * the host to implement that interface and stores it in listener, and onClick uses it. A host that
 * fails the check stops the fragment at attach time. onCreateView makes this fragment the click
 * handler of every button and marks every caption selected. With the highContrast flag set, it
 * also swaps each button background for its *_preto drawable and turns every caption black.
 */
package br.com.jalrolia.stx2436.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;

public class MainMenuFragment extends BaseSimpleFragment implements View.OnClickListener {
    /**
     * Set in onAttach; onClick uses it without a null check, so it must be set before any button
     * is tapped.
     */
    private ModuleSelectListener listener;

    public MainMenuFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // The same variable is reused for each lookup; every id must exist in fragment_main_menu,
        // otherwise findViewById returns null and setOnClickListener throws.
        ImageButton b = (ImageButton) rootView.findViewById(R.id.button);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button2);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button3);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button4);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button5);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button6);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button7);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button8);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button9);
        b.setOnClickListener(this);
        b = (ImageButton) rootView.findViewById(R.id.button10);
        b.setOnClickListener(this);

        // XXX Essas views estao aqui somente para forcar o scroll do SO
        // Do contrario, os textos nao sao animados ao ser exibidos
        TextView txt = (TextView) rootView.findViewById(R.id.txtGraphicEqualizer);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtParamEqualizer);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtCrossover);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtRouter);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtLevel);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtLimiter);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtDelay);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtPhase);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtAudioGenerator);
        txt.setSelected(true);
        txt = (TextView) rootView.findViewById(R.id.txtBattery);
        txt.setSelected(true);

        // Runs after the click wiring and caption selection, changing only colors and backgrounds,
        // so the buttons behave the same in either mode.
        if (highContrast) {
            // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices take the
            // deprecated setBackgroundDrawable path; both branches assign the same drawable to
            // each button.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                b = (ImageButton) rootView.findViewById(R.id.button);
                // getActivity is non-null inside onCreateView, and ContextCompat.getDrawable loads
                // the drawable in a way that works on every API level.
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_graph_eq_preto));
                b = (ImageButton) rootView.findViewById(R.id.button2);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_parametric_eq_preto));
                b = (ImageButton) rootView.findViewById(R.id.button3);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_crossover_preto));
                b = (ImageButton) rootView.findViewById(R.id.button4);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_router_preto));
                b = (ImageButton) rootView.findViewById(R.id.button5);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_level_preto));
                b = (ImageButton) rootView.findViewById(R.id.button6);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_limiter_preto));
                b = (ImageButton) rootView.findViewById(R.id.button7);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_delay_preto));
                b = (ImageButton) rootView.findViewById(R.id.button8);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_phase_preto));
                b = (ImageButton) rootView.findViewById(R.id.button9);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_audio_generate_preto));
                b = (ImageButton) rootView.findViewById(R.id.button10);
                b.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_battery_preto));
            } else {
                b = (ImageButton) rootView.findViewById(R.id.button);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_graph_eq_preto));
                b = (ImageButton) rootView.findViewById(R.id.button2);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_parametric_eq_preto));
                b = (ImageButton) rootView.findViewById(R.id.button3);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_crossover_preto));
                b = (ImageButton) rootView.findViewById(R.id.button4);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_router_preto));
                b = (ImageButton) rootView.findViewById(R.id.button5);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_level_preto));
                b = (ImageButton) rootView.findViewById(R.id.button6);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_limiter_preto));
                b = (ImageButton) rootView.findViewById(R.id.button7);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_delay_preto));
                b = (ImageButton) rootView.findViewById(R.id.button8);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_phase_preto));
                b = (ImageButton) rootView.findViewById(R.id.button9);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_audio_generate_preto));
                b = (ImageButton) rootView.findViewById(R.id.button10);
                b.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.icon_battery_preto));
            }

            // Caption colors are set outside the version check, so they turn black on every API
            // level.
            txt = (TextView) rootView.findViewById(R.id.txtGraphicEqualizer);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtParamEqualizer);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtCrossover);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtRouter);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtLevel);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtLimiter);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtDelay);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtPhase);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtAudioGenerator);
            txt.setTextColor(Color.BLACK);
            txt = (TextView) rootView.findViewById(R.id.txtBattery);
            txt.setTextColor(Color.BLACK);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checking before the cast gives an error that names the host, instead of a bare cast
        // failure.
        if (!(context instanceof ModuleSelectListener)) {
            throw new ClassCastException(context.toString() + " must implement ModuleSelectListener");
        }
        // Kept for the fragment's lifetime; every later onClick forwards to this host.
        listener = (ModuleSelectListener) context;
    }

    /**
     * onStart, onResume, onPause and onStop only call super, so they behave exactly as if they
     * were not overridden.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each buttonN id maps to module N, with button as 1. For example, tapping button3, whose
        // high contrast drawable is icon_crossover_preto, calls selectModule(3). Ids outside these
        // ten match no case, and no call is made.
        switch (v.getId()) {
            case R.id.button: {
                listener.selectModule(1);
                break;
            }
            case R.id.button2: {
                listener.selectModule(2);
                break;
            }
            case R.id.button3: {
                listener.selectModule(3);
                break;
            }
            case R.id.button4: {
                listener.selectModule(4);
                break;
            }
            case R.id.button5: {
                listener.selectModule(5);
                break;
            }
            case R.id.button6: {
                listener.selectModule(6);
                break;
            }
            case R.id.button7: {
                listener.selectModule(7);
                break;
            }
            case R.id.button8: {
                listener.selectModule(8);
                break;
            }
            case R.id.button9: {
                listener.selectModule(9);
                break;
            }
            case R.id.button10: {
                listener.selectModule(10);
                break;
            }
        }
    }
}
