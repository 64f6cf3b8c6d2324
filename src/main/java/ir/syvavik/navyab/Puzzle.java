package ir.syvavik.navyab;

/**
 * One puzzle as PuzzleTable stores it. The flag strings are described in DatabaseHandler's
 * callers: correct and first flags are Dim*Dim characters row by row, worked flags are empty
 * until the puzzle is started.
 */
public class Puzzle {

	private int _id;
	private String PuzzleID;
	private String _difficulty;
	private String _correctFlag;
	private String _firstFlag;
	public int solved;
	private long _solveTime;
	public String workedFlags;
	private int _Dim;
	private int _buyed;
	private String Helps;
	private long StartTime;
	private boolean Free;
	// How the current mission was entered (1 scores, 2 credit, 3 no purchase, 4 practice).
	private int Status;

	public Puzzle(int id, String puzzleID, String difficulty, String correctFlag,
			String firstFlag, int solved, long solveTime, String workedFlags,
			int dim, int buyed, String helps, long startTime, boolean free) {
		this._id = id;
		this.PuzzleID = puzzleID;
		this._difficulty = difficulty;
		this._correctFlag = correctFlag;
		this._firstFlag = firstFlag;
		this.solved = solved;
		this._solveTime = solveTime;
		this.workedFlags = workedFlags;
		this._Dim = dim;
		this._buyed = buyed;
		this.Helps = helps;
		this.StartTime = startTime;
		this.Free = free;
	}

	public int get_id() {
		return _id;
	}

	public String getPuzzleID() {
		return PuzzleID;
	}

	public String get_difficulty() {
		return _difficulty;
	}

	public String get_correctFlag() {
		return _correctFlag;
	}

	public String get_firstFlag() {
		return _firstFlag;
	}

	public int get_solved() {
		return solved;
	}

	public long get_solveTime() {
		return _solveTime;
	}

	public void set_solveTime(long solveTime) {
		_solveTime = solveTime;
	}

	public String get_workedFlag() {
		return workedFlags;
	}

	public int get_Dim() {
		return _Dim;
	}

	public int get_buyed() {
		return _buyed;
	}

	public void set_buyed(int buyed) {
		_buyed = buyed;
	}

	public String getHelps() {
		return Helps;
	}

	public void setHelps(String helps) {
		Helps = helps;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public boolean isFree() {
		return Free;
	}

	public void setStatus(int status) {
		Status = status;
	}
}
