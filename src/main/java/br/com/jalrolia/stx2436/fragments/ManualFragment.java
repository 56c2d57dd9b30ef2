/*
 * Shows a menu of manual-topic buttons and opens the matching manual page when one is tapped.
 * onCreateView inflates the layout, registers this fragment as the click listener of every button
 * and sets black text on a white background. onClick maps the tapped button's id to a new page
 * fragment plus a tag. A transaction then hides whatever MainActivity reports as visible, adds the
 * page into the flContent container and records it on the back stack, so Back returns to the
 * previous screen.
 */
package br.com.jalrolia.stx2436.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.jalrolia.stx2436.R;
import br.com.jalrolia.stx2436.activity.MainActivity;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualAppFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualChannelFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualConfigFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualDemoFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualDeviceFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualGeneralDescFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualIntroFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualPairingFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualPassFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualProblemsMenuFragment;
import br.com.jalrolia.stx2436.bluetooth.manual.ManualResetFragment;

/**
 * Implementing View.OnClickListener lets one onClick method serve all eleven buttons, told apart
 * by view id.
 */
public class ManualFragment extends Fragment implements
		View.OnClickListener {

	public ManualFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the returned view to the container
		// itself; passing the container still lets the root's layout parameters resolve.
		View rootView = inflater.inflate(R.layout.fragment_manual, container,
				false);
		
		// The layout must define each of these ids, otherwise findViewById returns null and the
		// setOnClickListener call throws a NullPointerException.
		Button mBtnIntro = (Button) rootView.findViewById(R.id.btnIntro);
		mBtnIntro.setOnClickListener(this);
		
		Button mBtnApp = (Button) rootView.findViewById(R.id.btnApp);
		mBtnApp.setOnClickListener(this);
		
		Button mBtnGen = (Button) rootView.findViewById(R.id.btnGeneral);
		mBtnGen.setOnClickListener(this);
		
		Button mBtnPareamento = (Button) rootView
				.findViewById(R.id.btnIntruPareamento);
		mBtnPareamento.setOnClickListener(this);
		
		Button mBtnConfig = (Button) rootView.findViewById(R.id.btnConfig);
		mBtnConfig.setOnClickListener(this);
		
		Button mDemo = (Button) rootView.findViewById(R.id.btnDemo);
		mDemo.setOnClickListener(this);
		
		Button mChannel = (Button) rootView.findViewById(R.id.btnChannel);
		mChannel.setOnClickListener(this);
		
		Button mDevice = (Button) rootView.findViewById(R.id.btnDevice);
		mDevice.setOnClickListener(this);
		
		Button mPassword = (Button) rootView.findViewById(R.id.btnPassword);
		mPassword.setOnClickListener(this);
		
		Button mReset = (Button) rootView.findViewById(R.id.btnReset);
		mReset.setOnClickListener(this);

		Button mProblem = (Button) rootView.findViewById(R.id.btnProblem);
		mProblem.setOnClickListener(this);

		((TextView) rootView.findViewById(R.id.txtManual)).setTextColor(Color.BLACK);

		((LinearLayout) rootView.findViewById(R.id.linearLayoutMain)).setBackgroundColor(Color.WHITE);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		
		// Both stay null for an id the switch does not list, which makes the transaction below a
		// no-op.
		String tag = null;
		Fragment fragment = null;
		
		switch (v.getId()) {
		case R.id.btnIntro:
			fragment = new ManualIntroFragment();
	        // Each tag serves as both the fragment tag and the back-stack entry name. Tags do not
	        // always match class names (this one says IntroductionFragment), so any lookup by tag
	        // must use these exact strings.
	        tag = "br.com.jalrolia.stx2436.fragments.Manual.IntroductionFragment";
			break;
		case R.id.btnGeneral:
			fragment = new ManualGeneralDescFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualGeneralDescFragment";
			break;
		case R.id.btnIntruPareamento:
			fragment = new ManualPairingFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualPareamentoFragment";
			break;
		case R.id.btnApp:
			fragment = new ManualAppFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualAPPFragment";
			break;
		case R.id.btnConfig:
			fragment = new ManualConfigFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualConfigFragment";
			break;
		case R.id.btnDemo:
			fragment = new ManualDemoFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualDemoFragment";
			break;
		case R.id.btnChannel:
			fragment = new ManualChannelFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualChannelFragment";
			break;
		case R.id.btnDevice:
			fragment = new ManualDeviceFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualDeviceFragment";
			break;
		case R.id.btnPassword:
			fragment = new ManualPassFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualPassFragment";
			break;
		case R.id.btnReset:
			fragment = new ManualResetFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualResetFragment";
			break;
		case R.id.btnProblem:
			fragment = new ManualProblemsMenuFragment();
			tag = "br.com.jalrolia.stx2436.fragments.Manual.ManualProblemsMenuFragment";
			break;

		// An unlisted id leaves fragment null and nothing is opened.
		default:
			break;
		}

		if (fragment != null) {

			// Hide the visible fragment and add the new one on the back stack
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// Hiding instead of replacing keeps the hidden fragment's view and state alive
			// underneath the new page. The cast assumes the host activity is MainActivity,
			// otherwise it throws ClassCastException.
			fragmentTransaction.hide(((MainActivity)getActivity()).findVisibleFragment());
			fragmentTransaction.add(R.id.flContent, fragment, tag);
			// Recording the transaction lets Back undo the add and the hide together, removing the
			// page and showing the hidden fragment again.
			fragmentTransaction.addToBackStack(tag);
			// commit runs asynchronously, and committing after the activity has saved its state
			// throws IllegalStateException.
			fragmentTransaction.commit();
		}
	}
}
