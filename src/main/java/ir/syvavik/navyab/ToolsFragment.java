/*
 * Shows the help-toggle screen for the current puzzle. There are five optional helps, and each is
 * a flag on MyTableView mirrored as a '0' or '1' character at a fixed index of the puzzle's helps
 * string, then saved through DatabaseHandler. onCreateView sets the check marks from the current
 * flags, builds a confirmation dialog and a locked notice, and attaches one shared listener per
 * help. To turn a help on, a handler records which help in the static whichFlag and
 * viewButtonCheck, then either asks for confirmation while the puzzle is unsolved or calls
 * EnableHelps directly. The close control passes auto-marking flags to MyTableView and pops the
 * fragment.
 */
package ir.syvavik.navyab;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ToolsFragment extends Fragment {

	/**
	 * Opened in onCreateView; every toggle writes the changed helps string back through
	 * updateSolve on this handler.
	 */
	public DatabaseHandler db;
	/**
	 * Row loaded once per view creation; its helps string is overwritten with the puzzle's on each
	 * change so the stored record follows MyTableView.puz.
	 */
	public Solve solve;
	/**
	 * Check mark of the help waiting to be enabled; a click handler sets it before the
	 * confirmation dialog opens, so EnableHelps, which may run later from that dialog, can make it
	 * visible.
	 */
	static View viewButtonCheck;
	SoundClass soundClass;
	/**
	 * Each *Fixed flag is true when its help was already on and the puzzle unsolved (get_solved()
	 * == 0) as the view was created; such a help cannot be turned off here and shows the locked
	 * dialog instead. A help turned on during this visit leaves its flag false, so it can still be
	 * turned off before leaving.
	 */
	protected boolean showShipConflictFixed = false;
	protected boolean showShipErrorFixed = false;
	protected boolean autoCompleteRCFixed = false;
	protected boolean autoSurroundFixed = false;
	protected boolean shipCountErrorFixed = false;
	protected boolean showRcErrorFixed = false;
	/**
	 * Key of the help to enable next, one of the five names compared in EnableHelps; it is null
	 * until a handler sets it, and EnableHelps calls equals on it.
	 */
	static String whichFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_tools, container,
				false);
		soundClass = new SoundClass(getActivity());

		db = new DatabaseHandler(getActivity());
		// The help handlers change this object's helps string and pass it back to updateSolve.
		solve = db.getSolve();

		// keep screen on
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// buttons
		final View showShipConflictButton = rootView
				.findViewById(R.id.showShipConflict);
		final View autoCompleteRCButton = rootView
				.findViewById(R.id.autoCompleteRC);
		final View autoSurroundButton = rootView
				.findViewById(R.id.autoSurround);
		final View shipCountErrorButton = rootView
				.findViewById(R.id.shipCountError);
		final View showRcErrorButton = rootView
				.findViewById(R.id.showRcError);

		// button text
		final TextView showShipConflictText = (TextView) rootView
				.findViewById(R.id.showShipConflictText);
		final TextView autoCompleteRCText = (TextView) rootView
				.findViewById(R.id.autoCompleteRCText);
		final TextView autoSurroundText = (TextView) rootView
				.findViewById(R.id.autoSurroundText);
		final TextView shipCountErrorText = (TextView) rootView
				.findViewById(R.id.shipCountErrorText);
		final TextView showRcErrorText = (TextView) rootView
				.findViewById(R.id.showRcErrorText);

		showShipConflictText.setTypeface(MyTableView.typeAatB_Mahsa);
		autoCompleteRCText.setTypeface(MyTableView.typeAatB_Mahsa);
		autoSurroundText.setTypeface(MyTableView.typeAatB_Mahsa);
		shipCountErrorText.setTypeface(MyTableView.typeAatB_Mahsa);
		showRcErrorText.setTypeface(MyTableView.typeAatB_Mahsa);

		// buttons check
		final View showShipConflictCheck = rootView
				.findViewById(R.id.showShipConflictCheck);
		final View autoCompleteRCCheck = rootView
				.findViewById(R.id.autoCompleteRCCheck);
		final View autoSurroundCheck = rootView
				.findViewById(R.id.autoSurroundCheck);
		final View shipCountErrorCheck = rootView
				.findViewById(R.id.shipCountErrorCheck);
		final View showRcErrorCheck = rootView
				.findViewById(R.id.showRcErrorCheck);

		// check hide
		showShipConflictCheck.setVisibility(View.INVISIBLE);
		autoCompleteRCCheck.setVisibility(View.INVISIBLE);
		autoSurroundCheck.setVisibility(View.INVISIBLE);
		shipCountErrorCheck.setVisibility(View.INVISIBLE);
		showRcErrorCheck.setVisibility(View.INVISIBLE);

		// check show/hide
		if (MyTableView.showShipConflict) {
			showShipConflictCheck.setVisibility(View.VISIBLE);
			if (MyTableView.puz.get_solved() == 0)
				showShipConflictFixed = true;
		}
		if (MyTableView.autoCompleteRC) {
			autoCompleteRCCheck.setVisibility(View.VISIBLE);
			if (MyTableView.puz.get_solved() == 0)
				autoCompleteRCFixed = true;
		}
		if (MyTableView.autoSurround) {
			autoSurroundCheck.setVisibility(View.VISIBLE);
			if (MyTableView.puz.get_solved() == 0)
				autoSurroundFixed = true;
		}
		if (MyTableView.shipCountError) {
			shipCountErrorCheck.setVisibility(View.VISIBLE);
			if (MyTableView.puz.get_solved() == 0)
				shipCountErrorFixed = true;
		}
		if (MyTableView.showRcError) {
			showRcErrorCheck.setVisibility(View.VISIBLE);
			if (MyTableView.puz.get_solved() == 0)
				showRcErrorFixed = true;
		}

		// build dialog
		final Dialog dialogAlarm = new Dialog(getActivity(),
				R.style.FullHeightDialog);
		// Color 0 is fully transparent, so only the my_alert_dialog layout shows.
		dialogAlarm.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialogAlarm.setContentView(R.layout.my_alert_dialog);
		// Outside touches are ignored at first; the ship-conflict handler switches this to true
		// before showing, and the setting then stays on this shared dialog.
		dialogAlarm.setCanceledOnTouchOutside(false);
		dialogAlarm.getWindow().setLayout(MainActivity.dialogWidth,
				(int) getResources()
						.getDimension(R.dimen.dialogAskEnableHeight));

		// dialog views
		TextView alarmText = (TextView) dialogAlarm
				.findViewById(R.id.welcomeText1);
		Button alarmReadyButton = (Button) dialogAlarm
				.findViewById(R.id.readyButton);
		Button alarmNotNowButton = (Button) dialogAlarm
				.findViewById(R.id.notNowButton);
		Button alarmYesBuyButton = (Button) dialogAlarm
				.findViewById(R.id.yesBuyButton);

		int puzzleValue = PuzzleActivity
				.getPuzzleValue(MyTableView.tableDifficulty);

		// string, font & buttons
		alarmText.setTypeface(MyTableView.typeAatB_Mahsa);

		// dialog buttons
		alarmReadyButton.setVisibility(View.GONE);
		alarmNotNowButton.setVisibility(View.VISIBLE);
		alarmYesBuyButton.setVisibility(View.VISIBLE);

		// dialog button texts
		alarmYesBuyButton.setText("با این کمک موافقم");
		alarmNotNowButton.setText("از این کمک منصرف شدم");

		// font
		alarmYesBuyButton.setTypeface(MyTableView.typeAatB_Mahsa);
		alarmNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);

		// dialog actions
		ImageView alarmClose = (ImageView) dialogAlarm
				.findViewById(R.id.closeWelcome);
		alarmClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAlarm.dismiss();
			}
		});
		// Confirming enables the help named by whichFlag, then closes; the not-now button and the
		// close icon only dismiss, leaving every flag unchanged.
		alarmYesBuyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EnableHelps();
				dialogAlarm.dismiss();
			}
		});
		alarmNotNowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogAlarm.dismiss();
			}
		});

		// enabled help message dialog
		final Dialog dialogLocked = new Dialog(getActivity(),
				R.style.FullHeightDialog);

		// Notice for tapping a locked help; all three buttons are hidden below, so it closes by an
		// outside touch (enabled below) or the back key.
		dialogLocked.setContentView(R.layout.my_alert_dialog);
		TextView lockedText = (TextView) dialogLocked
				.findViewById(R.id.welcomeText1);

		// string, font, hide buttons
		lockedText.setTypeface(MyTableView.typeAatB_Mahsa);
		dialogLocked.findViewById(R.id.readyButton).setVisibility(View.GONE);
		dialogLocked.findViewById(R.id.notNowButton).setVisibility(View.GONE);
		dialogLocked.findViewById(R.id.yesBuyButton).setVisibility(View.GONE);

		// alert background
		dialogLocked.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		lockedText
				.setText("کمکی که قبلا فعال کردید\r\n را نمی‌توانید غیرفعال کنید!!!");

		// dialog size
		dialogLocked.getWindow().setLayout(MainActivity.dialogWidth,
				(int) getResources().getDimension(R.dimen.dialogDisableHeight));
		dialogLocked.setCanceledOnTouchOutside(true);

		// alarm string
		PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
		// The penalty figure is ten times puzzleValue, converted by toPersianNumber; for
		// puzzleValue 5 the text shows 50 in Persian digits.
		alarmText.setText("با فعال کردن این کمک،\r\n"
				+ formatHelper.toPersianNumber(puzzleValue * 10)
				+ " امتیاز پس از حل جدول از شما کسر خواهدشد!");

		// showShipConflict action
		OnClickListener onShowShipConflict = new OnClickListener() {

			@Override
			public void onClick(View view) {
				// play sound
				soundClass.onEachButtonSound();

				// An on help is turned off unless locked: index 0 of the helps string becomes '0'
				// in the puzzle, the Solve row and the database, and the mark is hidden. An off
				// help goes through the else branch instead.
				if (MyTableView.showShipConflict) {
					if (showShipConflictFixed)
						dialogLocked.show();
					else {
						MyTableView.showShipConflict = false;
						StringBuffer HelpStr = new StringBuffer(
								MyTableView.puz.getHelps());
						// replace(0, 1, ...) swaps only the character at index 0, leaving the
						// other helps' digits intact.
						HelpStr.replace(0, 1, "0");
						// Puzzle and Solve row both get the same string before updateSolve writes
						// the row.
						MyTableView.puz.setHelps(new String(HelpStr));
						solve.setHelps(new String(HelpStr));
						db.updateSolve(solve);

						showShipConflictCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					// whichFlag and viewButtonCheck must be set before the dialog shows, because
					// its yes button runs EnableHelps later and reads them.
					whichFlag = "showShipConflict";
					viewButtonCheck = showShipConflictCheck;
					// A solved puzzle (get_solved() != 0) skips the confirmation and enables the
					// help straight away.
					if (MyTableView.puz.get_solved() == 0) {
						dialogAlarm.setCanceledOnTouchOutside(true);
						dialogAlarm.show();
					} else
						EnableHelps();
				}
			}
		};
		// Button and check mark share one listener, so tapping either toggles the same help.
		showShipConflictButton.setOnClickListener(onShowShipConflict);
		showShipConflictCheck.setOnClickListener(onShowShipConflict);

		// AutoCompleteRC action
		OnClickListener onAutoCompleteRC = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// play sound
				soundClass.onEachButtonSound();

				// Same flow as the ship-conflict handler, using index 2; the dialog keeps whatever
				// outside-touch setting it last had.
				if (MyTableView.autoCompleteRC) {
					if (autoCompleteRCFixed)
						dialogLocked.show();
					else {
						MyTableView.autoCompleteRC = false;
						StringBuffer HelpStr = new StringBuffer(
								MyTableView.puz.getHelps());
						HelpStr.replace(2, 3, "0");
						MyTableView.puz.setHelps(new String(HelpStr));
						solve.setHelps(new String(HelpStr));
						db.updateSolve(solve);

						autoCompleteRCCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					whichFlag = "autoCompleteRC";
					viewButtonCheck = autoCompleteRCCheck;
					if (MyTableView.puz.get_solved() == 0) {
						dialogAlarm.show();
					} else
						EnableHelps();
				}
			}
		};
		autoCompleteRCButton.setOnClickListener(onAutoCompleteRC);
		autoCompleteRCCheck.setOnClickListener(onAutoCompleteRC);

		// AutoSurround action
		OnClickListener onAutoSurround = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// play sound
				soundClass.onEachButtonSound();

				// Same flow, using index 3 of the helps string.
				if (MyTableView.autoSurround) {
					if (autoSurroundFixed)
						dialogLocked.show();
					else {
						MyTableView.autoSurround = false;
						StringBuffer HelpStr = new StringBuffer(
								MyTableView.puz.getHelps());
						HelpStr.replace(3, 4, "0");
						MyTableView.puz.setHelps(new String(HelpStr));
						solve.setHelps(new String(HelpStr));
						db.updateSolve(solve);

						autoSurroundCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					whichFlag = "autoSurround";
					viewButtonCheck = autoSurroundCheck;
					if (MyTableView.puz.get_solved() == 0) {
						dialogAlarm.show();
					} else
						EnableHelps();
				}
			}
		};
		autoSurroundButton.setOnClickListener(onAutoSurround);
		autoSurroundCheck.setOnClickListener(onAutoSurround);

		// ShipCountError action
		OnClickListener onShipCountError = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// play sound
				soundClass.onEachButtonSound();

				// Same flow, using index 4 of the helps string.
				if (MyTableView.shipCountError) {
					if (shipCountErrorFixed)
						dialogLocked.show();
					else {
						MyTableView.shipCountError = false;
						StringBuffer HelpStr = new StringBuffer(
								MyTableView.puz.getHelps());
						HelpStr.replace(4, 5, "0");
						MyTableView.puz.setHelps(new String(HelpStr));
						solve.setHelps(new String(HelpStr));
						db.updateSolve(solve);

						shipCountErrorCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					whichFlag = "shipCountError";
					viewButtonCheck = shipCountErrorCheck;
					if (MyTableView.puz.get_solved() == 0) {
						dialogAlarm.show();
					} else
						EnableHelps();
				}
			}
		};
		shipCountErrorButton.setOnClickListener(onShipCountError);
		shipCountErrorCheck.setOnClickListener(onShipCountError);

		// showRcError action
		OnClickListener onShowRcError = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// play sound
				soundClass.onEachButtonSound();

				// Same flow, using index 5 of the helps string.
				if (MyTableView.showRcError) {
					if (showRcErrorFixed)
						dialogLocked.show();
					else {
						MyTableView.showRcError = false;
						StringBuffer HelpStr = new StringBuffer(
								MyTableView.puz.getHelps());
						HelpStr.replace(5, 6, "0");
						MyTableView.puz.setHelps(new String(HelpStr));
						solve.setHelps(new String(HelpStr));
						db.updateSolve(solve);

						showRcErrorCheck.setVisibility(View.INVISIBLE);
					}
				} else {
					whichFlag = "showRcError";
					viewButtonCheck = showRcErrorCheck;
					if (MyTableView.puz.get_solved() == 0) {
						dialogAlarm.show();
					} else
						EnableHelps();
				}
			}
		};
		showRcErrorButton.setOnClickListener(onShowRcError);
		showRcErrorCheck.setOnClickListener(onShowRcError);

		ImageView dialogButton = (ImageView) rootView
				.findViewById(R.id.closeWelcome);

		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// play sound
				soundClass.onEachButtonSound();

				// On leaving, each auto help that is on raises markAutoPoint (autoSurround also
				// sets setAutoSurround) before the fragment is popped off the back stack.
				if (MyTableView.autoSurround) {
					MyTableView.setAutoSurround = true;
					MyTableView.markAutoPoint = true;
				}
				if (MyTableView.autoCompleteRC)
					MyTableView.markAutoPoint = true;

				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		return rootView;
	}

	/**
	 * Turns on the help named by whichFlag: sets its MyTableView flag, writes '1' at its index (0,
	 * 2, 3, 4 or 5), shows viewButtonCheck, then saves the string to the puzzle, the Solve row and
	 * the database. An unmatched key changes no flag but still rewrites the same string.
	 */
	public void EnableHelps() {

		StringBuffer HelpStr = new StringBuffer(MyTableView.puz.getHelps());

		if (whichFlag.equals("showShipConflict")) {
			MyTableView.showShipConflict = true;
			HelpStr.replace(0, 1, "1");
			viewButtonCheck.setVisibility(View.VISIBLE);
		}
		if (whichFlag.equals("autoCompleteRC")) {
			MyTableView.autoCompleteRC = true;
			HelpStr.replace(2, 3, "1");
			viewButtonCheck.setVisibility(View.VISIBLE);
		}
		// autoSurround also raises setAutoSurround and markAutoPoint at once, as the close button
		// does for it.
		if (whichFlag.equals("autoSurround")) {
			MyTableView.autoSurround = true;
			MyTableView.setAutoSurround = true;
			MyTableView.markAutoPoint = true;
			HelpStr.replace(3, 4, "1");
			viewButtonCheck.setVisibility(View.VISIBLE);
		}
		if (whichFlag.equals("shipCountError")) {
			MyTableView.shipCountError = true;
			HelpStr.replace(4, 5, "1");
			viewButtonCheck.setVisibility(View.VISIBLE);
		}
		if (whichFlag.equals("showRcError")) {
			MyTableView.showRcError = true;
			HelpStr.replace(5, 6, "1");
			viewButtonCheck.setVisibility(View.VISIBLE);
		}
		// Saving comes after the if chain, so one save persists the single digit that changed.
		MyTableView.puz.setHelps(new String(HelpStr));
		solve.setHelps(new String(HelpStr));
		db.updateSolve(solve);
	}
}
