/*
 * Stores the app's puzzles and solve records in a local SQLite file with two tables: one row per
 * puzzle and one row per solve attempt. Each data method opens the database through the helper,
 * runs one query or write, and maps rows to Puzzle or Solve objects by column position. Those
 * positional reads therefore depend on the column order declared in onCreate. addPuzzle calls
 * getPuzzle to detect an existing puzzle before inserting, and GetUnregisteredSolves sizes its
 * result array with GetUnregisteredSolveCount before querying. resetTables clears progress on
 * every puzzle row and deletes every solve row.
 */
package ir.syvavik.navyab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Android calls onCreate only when the database file does not yet exist; after that the tables
 * persist across runs.
 */
public class DatabaseHandler extends SQLiteOpenHelper{
	private Context ctx;
	/**
	 * Table names are concatenated straight into SQL text rather than bound as parameters.
	 */
	String TABLE_PUZZLES = "PuzzleTable";
	String TABLE_SOLVES = "SolveTable";

	// Table PUZZLE Coulumns names
	private static final String KEY_ID = "id";
	/**
	 * Text identifier of a puzzle, separate from the numeric primary key; findPuzzle(String) looks
	 * rows up by it.
	 */
	private static final String KEY_PUZZLEID = "puzzle_id";
	private static final String KEY_DIFFICULTY = "difficulty";
	/**
	 * Together with difficulty, this column and first_flag form the key that addPuzzle uses to
	 * reject duplicates.
	 */
	private static final String KEY_CORRECTFLAG = "correct_flag";
	private static final String KEY_FIRSTFLAG = "first_flag";
	private static final String KEY_SOLVED = "solved";
	private static final String KEY_SOLVETIME = "solve_time";
	private static final String KEY_WORKEDFLAGS = "worked_flag";
	/**
	 * Matched against MainActivity.puzzleDimen when findPuzzle picks a puzzle by position.
	 */
	private static final String KEY_DIM = "dimention";
	private static final String KEY_BUYED = "buyed";
	private static final String KEY_HELPS = "helps";
	private static final String KEY_STARTTIME = "start_time";
	/**
	 * Holds 1 or 0; readers turn it back into a boolean by comparing with 1.
	 */
	private static final String KEY_FREE	= "free";

	// Table SOLVE Coulumns names
	private static final String KEY2_ID			= "ID";
	private static final String KEY2_PUZZLEID	= "PuzzleID";
	private static final String KEY2_SOLVESTATUS= "SolveStatus";
	private static final String KEY2_HELPS		= "Helps";
	private static final String KEY2_WORKEDFLAGS= "WorkedFlags";
	private static final String KEY2_STARTTIME	= "StartTime";
	private static final String KEY2_ENDTIME	= "EndTime";
	private static final String KEY2_SOLVETIME	= "SolveTime";
	private static final String KEY2_STATUS		= "Status";
	private static final String KEY2_SCORE		= "Score";
	/**
	 * A value of 0 marks a solve as unregistered, which is what GetUnregisteredSolveCount and
	 * GetUnregisteredSolves select on.
	 */
	private static final String KEY2_REGISTERTYPE= "RegisterType";
	private static final String KEY2_PRESCORE	= "PreScore";
	private static final String KEY2_POSTSCORE	= "PostScore";
	private static final String KEY2_PRECREDIT	= "PreCredit";
	private static final String KEY2_POSTCREDIT	= "PostCredit";
	private static final String KEY2_BEFOREMISSIONS = "BeforeMissions";
	
	/**
	 * Opens or creates the file "Puzzles.sqlite" at schema version 1 with the default cursor
	 * factory.
	 */
	public DatabaseHandler(Context context) {
		super(context, "Puzzles.sqlite", null, 1);
		ctx = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The puzzle id is a plain INTEGER PRIMARY KEY, so callers supply it; addPuzzle writes
		// puz.get_id() explicitly.
		String CREATE_PUZZLE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PUZZLES + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_PUZZLEID + " TEXT,"
				+ KEY_DIFFICULTY + " TEXT," + KEY_CORRECTFLAG + " TEXT,"
				+ KEY_FIRSTFLAG + " TEXT,"+ KEY_SOLVED + " INTEGER,"
				+ KEY_SOLVETIME + " INTEGER," + KEY_WORKEDFLAGS + " TEXT,"
				+ KEY_DIM + " INTEGER," + KEY_BUYED + " INTEGER,"
				+ KEY_HELPS + " TEXT," + KEY_STARTTIME + " INTEGER,"
				+ KEY_FREE + " INTEGER)";
		// Solve IDs use AUTOINCREMENT, so addSolve leaves ID out and SQLite assigns an
		// ever-increasing value that getSolve relies on to find the newest row.
		String CREATE_SOLVE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SOLVES + "("
				+ KEY2_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY2_PUZZLEID + " TEXT NOT NULL,"
				+ KEY2_SOLVESTATUS + " INTEGER,"
				+ KEY2_HELPS + " TEXT,"
				+ KEY2_WORKEDFLAGS + " TEXT,"
				+ KEY2_STARTTIME + " INTEGER,"
				+ KEY2_ENDTIME + " INTEGER,"
				+ KEY2_SOLVETIME + " INTEGER,"
				+ KEY2_STATUS + " INTEGER,"
				+ KEY2_SCORE + " INTEGER,"
				+ KEY2_REGISTERTYPE + " INTEGER,"
				+ KEY2_PRESCORE + " INTEGER,"
				+ KEY2_POSTSCORE + " INTEGER,"
				+ KEY2_PRECREDIT + " INTEGER,"
				+ KEY2_POSTCREDIT + " INTEGER,"
				+ KEY2_BEFOREMISSIONS + " INTEGER)";
		// IF NOT EXISTS lets both statements run without error if the tables are already present.
		db.execSQL(CREATE_PUZZLE_TABLE);
		db.execSQL(CREATE_SOLVE_TABLE);
	}

	/**
	 * The constructor always requests version 1, so a file created by this helper never reaches
	 * this hook.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Rejects a puzzle whose difficulty, correct flag and first flag already appear together in a
	 * row, returning false without writing; the id is not part of this check. true means the
	 * insert was issued.
	 */
	public boolean addPuzzle(Puzzle puz) {
		boolean added;
		// getPuzzle opens and closes its own connection before this method requests the writable
		// one.
		if(getPuzzle
				(puz.get_difficulty(), 
				puz.get_correctFlag(), 
				puz.get_firstFlag()) != null)
		{
			added = false;
		}else{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_ID, puz.get_id());
			values.put(KEY_PUZZLEID, puz.getPuzzleID());
			values.put(KEY_DIFFICULTY, puz.get_difficulty());
			values.put(KEY_CORRECTFLAG, puz.get_correctFlag());
			values.put(KEY_FIRSTFLAG, puz.get_firstFlag());
			values.put(KEY_SOLVED, puz.get_solved());
			values.put(KEY_SOLVETIME, puz.get_solveTime());
			values.put(KEY_WORKEDFLAGS, puz.get_workedFlag());
			values.put(KEY_DIM, puz.get_Dim());
			values.put(KEY_BUYED, puz.get_buyed());
			values.put(KEY_HELPS, puz.getHelps());
			values.put(KEY_STARTTIME, puz.getStartTime());
			// Converts the boolean to 1/0 so that readers' getInt(12)==1 restores it.
			values.put(KEY_FREE, puz.isFree()?1:0);
			db.insert(TABLE_PUZZLES, null, values);
			db.close();
			added = true;
		}
		return added;
	}

	/**
	 * Filters by difficulty and the current global dimension, then returns the row at the
	 * zero-based position within that result, or null if none exists. For example, position 2 with
	 * only two matches returns null. With no ORDER BY, the row order is whatever SQLite yields.
	 */
	public Puzzle findPuzzle(String difficulty, int position) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PUZZLES, new String[] {
				KEY_ID, KEY_PUZZLEID, KEY_DIFFICULTY, KEY_CORRECTFLAG, KEY_FIRSTFLAG, KEY_SOLVED, KEY_SOLVETIME, KEY_WORKEDFLAGS, KEY_DIM, KEY_BUYED,KEY_HELPS,KEY_STARTTIME,KEY_FREE}, 
				KEY_DIFFICULTY + "=? AND "
				+KEY_DIM+"=?", new String[] {
				difficulty,
				String.valueOf(MainActivity.puzzleDimen)}, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		Puzzle puz = null;
		// moveToPosition re-places the cursor, so the earlier moveToFirst has no effect on which
		// row is read.
		if(cursor.moveToPosition(position)){
			// Indexes 0 to 12 follow the projection order above and map to the Puzzle
			// constructor's argument order. Id, solved, dimension and buyed are read as shorts.
			puz = new Puzzle(cursor.getShort(0), cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4), cursor.getShort(5), 
					cursor.getLong(6), cursor.getString(7), cursor.getShort(8), 
					cursor.getShort(9),cursor.getString(10),
					cursor.getLong(11),cursor.getInt(12)==1);
		}
		cursor.close();
		db.close();
		return puz;
	}

	/**
	 * Counts rows whose solved value is anything other than 0, so values 1 and 2 both count;
	 * getSolvedPuzzleCount counts only the value 1.
	 */
	public int GetSolvedPuzzleCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "SELECT * FROM " + TABLE_PUZZLES+" WHERE "+KEY_SOLVED+"<>0";
		// put all puzzles that solved by user
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count comes from the size of the result set, not from COUNT(*).
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Looks up by the text puzzle id and returns the first match or null. Because of SELECT *, the
	 * positional reads assume the column order in CREATE_PUZZLE_TABLE.
	 */
	public Puzzle findPuzzle(String puzzleID){
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "SELECT * FROM " + TABLE_PUZZLES+
				" WHERE "+KEY_PUZZLEID+"=?";
		Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(puzzleID) });
		if (cursor != null)
			cursor.moveToFirst();
		Puzzle puz = null;
		if(cursor.getCount()!=0)
			puz = new Puzzle(cursor.getShort(0), cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4), cursor.getShort(5), 
					cursor.getLong(6), cursor.getString(7), cursor.getShort(8), 
					cursor.getShort(9),cursor.getString(10),
					cursor.getLong(11),cursor.getInt(12)==1);
		cursor.close();
		db.close();
		return puz;
	}


	/**
	 * Returns the ind-th puzzle ordered by ascending id, so ind 0 is the smallest id. If ind is at
	 * or past the row count, it returns null.
	 */
	public Puzzle getPuzzle(int ind) {
		SQLiteDatabase db = this.getReadableDatabase();
		// ind is an int concatenated into the OFFSET clause rather than bound.
		String countQuery = "SELECT * FROM " + TABLE_PUZZLES+" ORDER BY "+KEY_ID+" ASC LIMIT 1 OFFSET "+ind;
		Cursor cursor = db.rawQuery(countQuery, null);
		if (cursor != null)
			cursor.moveToFirst();
		Puzzle puz = null;
		if(cursor.getCount()!=0)
			puz = new Puzzle(cursor.getShort(0), cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4), cursor.getShort(5), 
					cursor.getLong(6), cursor.getString(7), cursor.getShort(8), 
					cursor.getShort(9),cursor.getString(10),
					cursor.getLong(11),cursor.getInt(12)==1);
		cursor.close();
		db.close();
		return puz;
	}

	/**
	 * Returns the first puzzle matching all three fields, or null if none matches; addPuzzle uses
	 * this as its duplicate test.
	 */
	public Puzzle getPuzzle(String difficulty, String correctFlag,
			String firstFlag) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PUZZLES, new String[] {
				KEY_ID, KEY_PUZZLEID, KEY_DIFFICULTY, KEY_CORRECTFLAG, KEY_FIRSTFLAG, KEY_SOLVED, KEY_SOLVETIME, KEY_WORKEDFLAGS, KEY_DIM, KEY_BUYED,KEY_HELPS,KEY_STARTTIME,KEY_FREE}, 
				KEY_DIFFICULTY + "=? AND "+KEY_CORRECTFLAG+"=? AND "+KEY_FIRSTFLAG+"=?", new String[] 
						{difficulty,correctFlag,firstFlag}, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		Puzzle puz = null;
		if(cursor.getCount()!=0)
			puz = new Puzzle(cursor.getShort(0), cursor.getString(1), 
				cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getShort(5), 
				cursor.getLong(6), cursor.getString(7), cursor.getShort(8), cursor.getShort(9),
				cursor.getString(10),cursor.getLong(11),cursor.getInt(12)==1);
		cursor.close();
		db.close();
		return puz;
	}

	/**
	 * Counts only rows whose solved value is exactly 1.
	 */
	public int getSolvedPuzzleCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String countQuery = "SELECT  * FROM " + TABLE_PUZZLES+" WHERE "+KEY_SOLVED+"=1";		
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Overwrites every column of the row whose id equals puz.get_id(). It returns the number of
	 * rows changed, which is 0 when no row has that id.
	 */
	public int updatePuzzle(Puzzle puz) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_ID, puz.get_id());
		values.put(KEY_PUZZLEID, puz.getPuzzleID());
		values.put(KEY_DIFFICULTY, puz.get_difficulty());
		values.put(KEY_CORRECTFLAG, puz.get_correctFlag());
		values.put(KEY_FIRSTFLAG, puz.get_firstFlag());
		values.put(KEY_SOLVED, puz.get_solved());
		values.put(KEY_SOLVETIME, puz.get_solveTime());
		values.put(KEY_WORKEDFLAGS, puz.get_workedFlag());
		values.put(KEY_DIM, puz.get_Dim());
		values.put(KEY_BUYED, puz.get_buyed());
		values.put(KEY_HELPS, puz.getHelps());
		values.put(KEY_STARTTIME, puz.getStartTime());
		values.put(KEY_FREE, puz.isFree()?1:0);
		// updating row
		return db.update(TABLE_PUZZLES, values, KEY_ID + " = ?",
				new String[] { String.valueOf(puz.get_id()) });
	}

	/**
	 * Counts every puzzle row by loading the full table into a cursor.
	 */
	public int getPuzzlesCount() {
		String countQuery = "SELECT  * FROM " + TABLE_PUZZLES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * The Solve object does not learn its generated ID here; call getSolve afterwards to read the
	 * new row back with its ID. The method always returns true.
	 */
	public boolean addSolve(Solve solve) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(this.KEY2_PUZZLEID, solve.getPuzzleID());
		values.put(this.KEY2_SOLVESTATUS,solve.getSolveStatus());
		values.put(this.KEY2_HELPS, solve.getHelps());
		values.put(this.KEY2_WORKEDFLAGS, solve.getWorkedFlags());
		values.put(this.KEY2_STARTTIME, solve.getStartTime());
		values.put(this.KEY2_ENDTIME, solve.getEndTime());
		values.put(this.KEY2_SOLVETIME, solve.getSolveTime());
		values.put(this.KEY2_STATUS, solve.getStatus());
		values.put(this.KEY2_SCORE, solve.getScore());
		values.put(this.KEY2_REGISTERTYPE, solve.getRegisterType());
		values.put(this.KEY2_PRESCORE, solve.getPreScore());
		values.put(this.KEY2_POSTSCORE, solve.getPostScore());
		values.put(this.KEY2_PRECREDIT, solve.getPreCredit());
		values.put(this.KEY2_POSTCREDIT, solve.getPostCredit());
		values.put(this.KEY2_BEFOREMISSIONS,solve.getBeforeMissions());
		db.insert(TABLE_SOLVES, null, values);		
		db.close();
		return true;
	}

	/**
	 * Reads the row with the highest ID, which after addSolve is the row just inserted. The read
	 * moves to the first row without checking, so it expects at least one solve row.
	 */
	public Solve getSolve() {
		SQLiteDatabase db = this.getWritableDatabase();
		String lastQuery = "SELECT * FROM SolveTable ORDER BY ID DESC LIMIT 1";
		Cursor cursor = db.rawQuery(lastQuery, null);
		cursor.moveToFirst();
		// Indexes 1 to 15 follow the column order of CREATE_SOLVE_TABLE after ID and must match
		// the Solve constructor's argument order.
		Solve solve = new Solve(cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
				cursor.getLong(5), cursor.getLong(6), cursor.getLong(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10),
				cursor.getInt(11), cursor.getInt(12),cursor.getInt(13),cursor.getInt(14)
				,cursor.getInt(15));
		// ID is not a constructor argument, so it is set separately from column 0.
		solve.setID(cursor.getInt(0));
		cursor.close();
		db.close();
		return solve;
	}

	/**
	 * Counts solves whose RegisterType is 0.
	 */
	public int GetUnregisteredSolveCount() {
		String countQuery = "SELECT  * FROM " + TABLE_SOLVES+" WHERE "+this.KEY2_REGISTERTYPE+"=0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();		
		db.close();
		return count;
	}

	/**
	 * The array length comes from a separate count query run before this query, and the loop fills
	 * it in cursor order. When no unregistered solves exist, it returns an empty array.
	 */
	public Solve[] GetUnregisteredSolves() {
		Solve[] solves = new Solve[GetUnregisteredSolveCount()];
		int count = 0;
		SQLiteDatabase db = this.getWritableDatabase();
		String lastQuery = "SELECT * FROM "+ TABLE_SOLVES+" WHERE "+this.KEY2_REGISTERTYPE+"=0";
		Cursor cursor = db.rawQuery(lastQuery, null);
		while(cursor.moveToNext()){
			solves[count] = new Solve(cursor.getString(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4),
					cursor.getLong(5), cursor.getLong(6), cursor.getLong(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10),
					cursor.getInt(11), cursor.getInt(12),cursor.getInt(13),cursor.getInt(14)
					,cursor.getInt(15));
			// count is incremented after this element gets its ID, so it always points at the next
			// free slot.
			solves[count++].setID(cursor.getInt(0));
		}
		cursor.close();
		db.close();
		return solves;
	}

	/**
	 * Matches the row by solve.getID(), so the object must carry an ID obtained from getSolve or
	 * GetUnregisteredSolves. Returns the number of rows updated.
	 */
	public int updateSolve(Solve solve) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(this.KEY2_PUZZLEID, solve.getPuzzleID());
		values.put(this.KEY2_SOLVESTATUS,solve.getSolveStatus());
		values.put(this.KEY2_HELPS, solve.getHelps());
		values.put(this.KEY2_WORKEDFLAGS, solve.getWorkedFlags());
		values.put(this.KEY2_STARTTIME, solve.getStartTime());
		values.put(this.KEY2_ENDTIME, solve.getEndTime());
		values.put(this.KEY2_SOLVETIME, solve.getSolveTime());
		values.put(this.KEY2_STATUS, solve.getStatus());
		values.put(this.KEY2_SCORE, solve.getScore());
		values.put(this.KEY2_REGISTERTYPE, solve.getRegisterType());
		values.put(this.KEY2_PRESCORE, solve.getPreScore());
		values.put(this.KEY2_POSTSCORE, solve.getPostScore());
		values.put(this.KEY2_PRECREDIT, solve.getPreCredit());
		values.put(this.KEY2_POSTCREDIT, solve.getPostCredit());
		values.put(this.KEY2_BEFOREMISSIONS,solve.getBeforeMissions());
		// updating row
		return db.update(TABLE_SOLVES, values, KEY2_ID + " = ?",
				new String[] { String.valueOf(solve.getID()) });
	}

	/**
	 * For each puzzle, it keeps identity, dimension, buyed and free, and resets the solved flag to
	 * 0, solve time to -1, start time to 0, and worked flags and helps to fixed defaults. It then
	 * removes all solve records.
	 */
	public void resetTables() {
		SQLiteDatabase db = this.getWritableDatabase();
		String countQuery = "SELECT  * FROM " + TABLE_PUZZLES;
		Cursor cursor = db.rawQuery(countQuery, null);
		Puzzle puz;
		// Each update runs on the same connection while the cursor over that table is still open.
		while(cursor.moveToNext()){
			puz = new Puzzle(cursor.getShort(0), cursor.getString(1), cursor.getString(2), 
					cursor.getString(3), cursor.getString(4), cursor.getShort(5), 
					cursor.getLong(6), cursor.getString(7), cursor.getShort(8), 
					cursor.getShort(9),cursor.getString(10),
					cursor.getLong(11),cursor.getInt(12)==1);
			ContentValues values = new ContentValues();
			values.put(KEY_ID, puz.get_id());
			values.put(KEY_PUZZLEID, puz.getPuzzleID());
			values.put(KEY_DIFFICULTY, puz.get_difficulty());
			values.put(KEY_CORRECTFLAG, puz.get_correctFlag());
			values.put(KEY_FIRSTFLAG, puz.get_firstFlag());
			values.put(KEY_SOLVED, 0);
			values.put(KEY_SOLVETIME, -1);
			values.put(KEY_WORKEDFLAGS, "");
			values.put(KEY_DIM, puz.get_Dim());
			values.put(KEY_BUYED, puz.get_buyed());
			values.put(KEY_HELPS, "0000000");
			values.put(KEY_STARTTIME, 0);
			values.put(KEY_FREE, puz.isFree());

			// updating row
			db.update(TABLE_PUZZLES, values, KEY_ID + " = ?",
					new String[] { String.valueOf(puz.get_id()) });
		}
		cursor.close();
		// DELETE without a WHERE clause empties the solve table. Under AUTOINCREMENT, IDs assigned
		// afterwards still continue past the highest value previously used.
		db.execSQL("DELETE from " + TABLE_SOLVES +"");
		db.close();
	}
}
