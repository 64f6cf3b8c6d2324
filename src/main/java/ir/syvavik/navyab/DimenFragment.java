/*
 * Shows the player's in-progress puzzle, if the preferences hold one, with its id and an
 * elapsed-time display refreshed once a second. On creation it loads the puzzle from the database
 * and compares the time since its stored start with the hour limit for its difficulty. If an
 * unsolved puzzle is past that limit, it clears the current puzzle and records the full limit as
 * the solve time with reject status. It then shows a notice and sends every unregistered solve to
 * the web service. Otherwise a tap on the zabane view opens the puzzle, and onDestroyView cancels
 * the timer started here.
 */
package ir.syvavik.navyab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class DimenFragment extends Fragment {
    /**
     * Set only when a current puzzle exists; LoadPuzzle is reachable only from that branch, so it
     * always finds db assigned.
     */
    DatabaseHandler db;
    TextView currentSolveTime;
    String currentPuzzle;
    /**
     * Never changed in the shown code, so updatedTime always equals the plain elapsed
     * milliseconds.
     */
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Epoch milliseconds read from the puzzle record; every elapsed-time value is measured from
     * it.
     */
    long startTime;
    long timeInMilliseconds;
    /**
     * Stays null when there is no current puzzle or it has expired, which is why onDestroyView
     * checks for null.
     */
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dimen, container, false);
        TextView tv = ((TextView) rootView.findViewById(R.id.dimenText));
        tv.setTypeface(MyTableView.typeAatB_Mahsa);

        final SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile", 0);
        // The stored value is a puzzle id; an empty string, the default, means no puzzle is in
        // progress.
        currentPuzzle = settings.getString("CurrentPuzzle", "");

        final View currentPuzzleLayout = rootView.findViewById(R.id.currentPuzzleLayout);
        // With no puzzle the panel is hidden and no database, timer or click listener is set up.
        if (currentPuzzle.equals("")) {
            currentPuzzleLayout.setVisibility(View.GONE);
        } else {
            currentPuzzleLayout.setVisibility(View.VISIBLE);

            TextView currentPuzzleID = ((TextView) rootView.findViewById(R.id.currentPuzzleID));
            currentSolveTime = ((TextView) rootView.findViewById(R.id.currentSolveTime));
            TextView currentPuzzleIDTitle = ((TextView) rootView.findViewById(R.id.currentPuzzleIDTitle));
            TextView currentSolveTimeTitle = ((TextView) rootView.findViewById(R.id.currentSolveTimeTitle));

            PuzzleActivity.FormatHelper formatHelper = new PuzzleActivity.FormatHelper();
            currentPuzzleID.setText(formatHelper.toPersianNumber(currentPuzzle));

            currentPuzzleID.setTypeface(MyTableView.typeAatB_Mahsa);
            currentSolveTime.setTypeface(MyTableView.typeAatB_Mahsa);
            currentPuzzleIDTitle.setTypeface(MyTableView.typeAatB_Mahsa);
            currentSolveTimeTitle.setTypeface(MyTableView.typeAatB_Mahsa);

            db = new DatabaseHandler(getActivity());
            Puzzle puz = db.findPuzzle(currentPuzzle);
            startTime = puz.getStartTime();
            GregorianCalendar gc = new GregorianCalendar();

            // Milliseconds since the puzzle was accepted, measured against the current wall-clock
            // time.
            timeInMilliseconds = gc.getTimeInMillis() - startTime;


            int puzzleHours = PuzzleActivity.getPuzzleValue(puz.get_difficulty());
            // The mission expired: record the maximum time for it and report it
            if (Sec2Hour(timeInMilliseconds) > puzzleHours & puz.get_solved() == 0) {

                // Sec2Hour yields fractional hours, so with a 2-hour limit, 2h 0m 1s gives about
                // 2.0003 and expires, while exactly 2h does not; an already solved puzzle never
                // takes this branch.
                currentPuzzleLayout.setVisibility(View.GONE);
                final Dialog dialogExit = new Dialog(getActivity(), R.style.FullHeightDialog);
                dialogExit.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));

                dialogExit.setContentView(R.layout.my_alert_dialog);
                dialogExit.setCanceledOnTouchOutside(false);
                // Returning true consumes every key, so only back (or the button below) closes the
                // dialog; outside touches are also disabled above.
                dialogExit.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialogExit.dismiss();
                        }
                        return true;
                    }
                });
                TextView welcomeText1 = (TextView) dialogExit
                        .findViewById(R.id.welcomeText1);
                Button dialogReadyButton = (Button) dialogExit
                        .findViewById(R.id.readyButton);
                Button dialogNotNowButton = (Button) dialogExit
                        .findViewById(R.id.notNowButton);
                Button dialogYesBuyButton = (Button) dialogExit
                        .findViewById(R.id.yesBuyButton);
                ImageView dialogButton = (ImageView) dialogExit.findViewById(R.id.closeWelcome);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                // Width comes from MainActivity's shared value; height is 35% of the display
                // height.
                dialogExit.getWindow().setLayout(MainActivity.dialogWidth, (int) (display.getHeight() * 0.35));
                welcomeText1.setTypeface(MyTableView.typeAatB_Mahsa);

                welcomeText1.setText("شما بیش از " + puzzleHours
                        + "ساعت قبل، ماموریت شماره "
                        + currentPuzzle
                        + " را قبول کردید و آن را به پایان نرساندید!"
                        + "ماموریت شما متوقف شد و زمان "
                        + puzzleHours
                        + "ساعت برای شما در این ماموریت ثبت شد.");
                // Only the acknowledgement button stays visible; the others and the close icon are
                // hidden.
                dialogReadyButton.setVisibility(View.GONE);
                dialogNotNowButton.setVisibility(View.VISIBLE);
                dialogYesBuyButton.setVisibility(View.GONE);
                dialogButton.setVisibility(View.GONE);

                dialogNotNowButton.setText("متوجه شدم");
                dialogNotNowButton.setTypeface(MyTableView.typeAatB_Mahsa);
                dialogNotNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogExit.dismiss();
                    }
                });

                dialogExit.show();

                // Clearing the id means later views hide the panel and never rerun this expiry
                // path; commit writes synchronously.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CurrentPuzzle", "");
                editor.commit();

                // The solve time is the whole limit in milliseconds, e.g. a 2-hour limit gives 2 *
                // 60 * 60 * 1000 = 7,200,000.
                puz.solved = 1;
                puz.set_solveTime(puzzleHours * 60 * 60 * 1000);
                db.updatePuzzle(puz);

                Solve solve = db.getSolve();
                solve.setEndTime(gc.getTimeInMillis());
                solve.setSolveTime(puzzleHours * 60 * 60 * 1000);
                // The reject status marks this solve as ended by expiry.
                solve.setSolveStatus(Solve.STATUS_REJECT);
                // The solve's post-score is the current global score, as no score is earned by an
                // expired puzzle.
                solve.setPostScore(MyTableView.scores);
                db.updateSolve(solve);

                // Each pending solve becomes one parenthesised tuple of 13 comma-separated fields,
                // concatenated with no separator, e.g. "(12,...)(15,...)"; no pending solves
                // leaves an empty string.
                Solve[] solves = db.GetUnregisteredSolves();
                String solvedPuzzles = "";
                for (Solve pendingSolve : solves) {
                    solvedPuzzles += "(" + pendingSolve.getPuzzleID() + "," + pendingSolve.getSolveStatus() + ","
                            + pendingSolve.getHelps() + "," + pendingSolve.getStartTime() + "," + pendingSolve.getEndTime()
                            + "," + pendingSolve.getSolveTime() + "," + pendingSolve.getStatus() + "," + pendingSolve.getScore()
                            + "," + pendingSolve.getPreScore() + "," + pendingSolve.getPostScore() + "," + pendingSolve.getPreCredit()
                            + "," + pendingSolve.getPostCredit() + "," + pendingSolve.getBeforeMissions() + ")";
                }

                // Sends the user name, the solve payload, the current score and this puzzle's id
                // and recorded solve time to the service address.
                AsyncCallWS task = new AsyncCallWS(MainActivity.IP_Address, MainActivity.UserName, solvedPuzzles, MyTableView.scores, getActivity(), false, puz.getPuzzleID(), puz.get_solveTime());
                task.execute();
            } else {
                rootView.findViewById(R.id.zabane).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadPuzzle();
                    }
                });

                // The Handler is created on the thread running onCreateView, the main thread, so
                // the TimerTask, which runs on the Timer's own thread, only posts to it and the
                // text view is updated on the main thread.
                Handler customHandler = new Handler();
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        customHandler.post(updateTimerThread);
                    }
                };
                // Fires immediately, then every 1000 ms until onDestroyView cancels it.
                timer.schedule(timerTask, 0, 1000);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The timer belongs to this view; the next onCreateView starts a new one.
        if (timer != null)
            timer.cancel();
        // The timer is cancelled before the view goes away, so no further ticks reach the
        // destroyed text view.
        super.onDestroyView();
    }

    /**
     * Each tick recomputes the time from startTime instead of adding a second, so late or skipped
     * ticks do not make the display drift.
     */
    private Runnable updateTimerThread = new Runnable() {
        public void run() {

            GregorianCalendar gc = new GregorianCalendar();

            timeInMilliseconds = gc.getTimeInMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;

            setTimeText();

        }
    };

    /**
     * currentSolveTime is assigned only when a current puzzle exists, which is also the only case
     * where the timer runs this method.
     */
    public void setTimeText() {
        String time = MyTableView.Sec2HMS(updatedTime);
        currentSolveTime.setText(time);
    }

    /**
     * Breaks the milliseconds into whole hours, minutes and seconds, then recombines them, e.g.
     * 5,430,000 ms gives 5430 s, 90 min, so 1 h 30 min 30 s, and 1 + (30 + 30/60)/60 is about
     * 1.508 hours.
     */
    public double Sec2Hour(long miliSecs) {
        int secs = (int) (miliSecs / 1000);
        int mins = secs / 60;
        secs = secs % 60;
        int hours = mins / 60;
        mins = mins % 60;
        return hours + (mins + (double) secs / 60) / 60;
    }

    public void LoadPuzzle() {
        // Pauses background music through the service before leaving for the puzzle screen.
        Intent serviceIntent = new Intent(getActivity(), MusicServiceBack.class);
        serviceIntent.setAction("ir.syvavik.navyab.action.PAUSE_BACK");
        getActivity().startService(serviceIntent);

        Puzzle puz = db.findPuzzle(currentPuzzle);
        // Difficulty and dimension go into MainActivity's static fields, where the puzzle screen
        // can read them.
        MainActivity.puzzleDiff = puz.get_difficulty();
        MainActivity.puzzleDimen = puz.get_Dim();
        // Maps each English difficulty name to its localized string; a name matching none of these
        // leaves puzzleDiffFarsi at its previous value.
        if (MainActivity.puzzleDiff.equals("Very easy")) {
            MainActivity.puzzleDiffFarsi = getActivity().getString(R.string.very_easy);
        }
        if (MainActivity.puzzleDiff.equals("Easy")) {
            MainActivity.puzzleDiffFarsi = getActivity().getString(R.string.easy);
        }
        if (MainActivity.puzzleDiff.equals("Medium")) {
            MainActivity.puzzleDiffFarsi = getActivity().getString(R.string.medium);
        }
        if (MainActivity.puzzleDiff.equals("Medium plus")) {
            MainActivity.puzzleDiffFarsi = getActivity().getString(R.string.medium_plus);
        }
        if (MainActivity.puzzleDiff.equals("Hard")) {
            MainActivity.puzzleDiffFarsi = getActivity().getString(R.string.hard);
        }
        if (MainActivity.puzzleDiff.equals("Very hard")) {
            MainActivity.puzzleDiffFarsi = getActivity().getString(R.string.very_hard);
        }
        Intent myIntent = new Intent(getActivity(), PuzzleActivity.class);
        // The puzzle screen gets the record's id, a non-private flag, bought and solved flags from
        // the stored ints, and this fragment as the page it came from.
        myIntent.putExtra("puzzleNumber", puz.get_id());
        myIntent.putExtra("Private", false);
        myIntent.putExtra("isBuyed", puz.get_buyed() == 1);
        myIntent.putExtra("isSolved", puz.get_solved() != 0);
        myIntent.putExtra("prePage", "CurrentPuzzle");
        getActivity().startActivity(myIntent);
    }
}
