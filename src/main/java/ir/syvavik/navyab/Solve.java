/*
 * Holds the data of one puzzle attempt as a plain record: the constructor fills every field except
 * ID, and getters and setters read and replace single fields with no checks or derived values.
 * Nothing in the class links one field to another, so any consistency between times, scores and
 * credits depends on the code that builds or updates it.
 */
package ir.syvavik.navyab;

public class Solve {

	/**
	 * These six int codes are declared here, but no method in this class compares a stored field
	 * against them, so any int is accepted for each field.
	 */
	static final int UNREGISTERED = 0;
	static final int REGISTERED = 1;

	static final int STATUS_DURING = 1;
	static final int STATUS_SUCCESS = 2;
	static final int STATUS_REJECT = 3;
	static final int STATUS_SHOWANSWER = 4;

	/**
	 * ID is not a constructor parameter, so it stays 0 until setID is called.
	 */
	private int ID;
	private String PuzzleID;
	private int SolveStatus;
	private String Helps;
	private String WorkedFlags;
	private long StartTime;
	private long EndTime;
	/**
	 * SolveTime is stored as given rather than computed from StartTime and EndTime, so the three
	 * can disagree unless callers set them consistently.
	 */
	private long SolveTime;
	private int Status;
	private int Score;
	private int RegisterType;
	private int PreScore;
	private int PostScore;
	private int PreCredit;
	private int PostCredit;
	private int BeforeMissions;

	public String getPuzzleID() {
		return PuzzleID;
	}

	public void setPuzzleID(String puzzleID) {
		PuzzleID = puzzleID;
	}

	/**
	 * Assigns the fields in parameter order. Many int and long parameters sit side by side, so
	 * swapping two of them (for example PreScore and PreCredit) still compiles; callers must match
	 * this exact order.
	 */
	public Solve(String PuzzleID, int SolveStatus, String Helps,
			String WorkedFlags, long StartTime, long EndTime, long SolveTime,
			int Status, int Score, int RegisterType, int PreScore,
			int PostScore, int PreCredit, int PostCredit, int BeforeMissions) {
		super();
		this.PuzzleID = PuzzleID;
		this.SolveStatus = SolveStatus;
		this.Helps = Helps;
		this.WorkedFlags = WorkedFlags;
		this.StartTime = StartTime;
		this.EndTime = EndTime;
		this.SolveTime = SolveTime;
		this.Status = Status;
		this.Score = Score;
		this.RegisterType = RegisterType;
		this.PreScore = PreScore;
		this.PostScore = PostScore;
		this.PreCredit = PreCredit;
		this.PostCredit = PostCredit;
		this.BeforeMissions = BeforeMissions;
	}

	public int getID() {
		return ID;
	}

	/**
	 * Replaces the ID without validation; zero or duplicate values are accepted.
	 */
	public void setID(int iD) {
		ID = iD;
	}

	public int getSolveStatus() {
		return SolveStatus;
	}

	public void setSolveStatus(int solveStatus) {
		SolveStatus = solveStatus;
	}

	public String getHelps() {
		return Helps;
	}

	public void setHelps(String helps) {
		Helps = helps;
	}

	public String getWorkedFlags() {
		return WorkedFlags;
	}

	public void setWorkedFlags(String workedFlags) {
		WorkedFlags = workedFlags;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public long getEndTime() {
		return EndTime;
	}

	public void setEndTime(long endTime) {
		EndTime = endTime;
	}

	public long getSolveTime() {
		return SolveTime;
	}

	public void setSolveTime(long solveTime) {
		SolveTime = solveTime;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getScore() {
		return Score;
	}

	public void setScore(int score) {
		Score = score;
	}

	public int getRegisterType() {
		return RegisterType;
	}

	public void setRegisterType(int registerType) {
		RegisterType = registerType;
	}

	public int getPreScore() {
		return PreScore;
	}

	public void setPreScore(int preScore) {
		PreScore = preScore;
	}

	public int getPostScore() {
		return PostScore;
	}

	public void setPostScore(int postScore) {
		PostScore = postScore;
	}

	public int getPreCredit() {
		return PreCredit;
	}

	public void setPreCredit(int preCredit) {
		PreCredit = preCredit;
	}

	public int getPostCredit() {
		return PostCredit;
	}

	public void setPostCredit(int postCredit) {
		PostCredit = postCredit;
	}

	public int getBeforeMissions() {
		return BeforeMissions;
	}

	public void setBeforeMissions(int beforeMissions) {
		BeforeMissions = beforeMissions;
	}

}
