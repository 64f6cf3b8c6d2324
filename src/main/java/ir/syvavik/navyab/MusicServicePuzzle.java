package ir.syvavik.navyab;

/**
 * Puzzle music: START_PUZZLE plays the puzzle tune looped, PAUSE_PUZZLE pauses it, RESUME_PUZZLE
 * plays it on; stopping the service (STOP_PUZZLE) stops it. It plays only while sound is on.
 */
public class MusicServicePuzzle extends MusicServiceBack {

	public MusicServicePuzzle() {
		actionName = "PUZZLE";
		track = R.raw.puzzle_tune;
	}
}
