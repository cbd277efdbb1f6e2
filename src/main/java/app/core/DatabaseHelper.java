package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    // The Android's default system path of your application database.
    public static String dbPath = "";

    public String dbName = "";

    public SQLiteDatabase database;

    public final Context context;


    /**
     * Moves sqlite database from assets folder to internal storage on the first start up
     */
    public void prepareDatabase() {

        // The file name under the app's databases folder decides whether the asset copy is needed;
        // an existing file is never overwritten.
        boolean dbExist = context.getDatabasePath(dbName).exists();

        if(!dbExist)
        {
            // Opening and closing the helper first makes SQLite create the empty database file and
            // its folder, so the stream copy below has a target path to write over.
            database = this.getReadableDatabase();
            database.close();
            try
            {
                copyDatabase();
            }
            catch (IOException e)
            {
                // An IOException is rethrown as an Error, so a failed copy is not recoverable by
                // callers that catch Exception.
                throw new Error("Error copying database:" + dbPath + dbName);
            }
        }
    }


    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DatabaseHelper(Context context) {
        super(context, "fuelfinder-dk.db", null, 1);
        // The local name is always empty here, so this constructor always uses the bundled file
        // name.
        String dbNameLocal = "";

        if(dbNameLocal.isEmpty()){
            dbNameLocal = "fuelfinder-dk.db";
        }


        // The path is static and shared by all instances; the last constructed helper decides
        // where every copy and open goes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        }

        this.context = context;
        this.dbName = dbNameLocal;
    }


    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DatabaseHelper(Context context, String dbNameLocal) {
        // The same name is handed to SQLiteOpenHelper and kept for the copy, but the copy below
        // always reads the fixed asset file.
        super(context, dbNameLocal, null, 1);

        this.dbName = dbNameLocal;


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dbPath = context.getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            dbPath = "/data/data/" + context.getPackageName() + "/databases/";
        }

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    public final void copyDatabase() throws IOException
    {

        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open("fuelfinder-dk.db");
        // Path to the just created empty db
        String outFileName = dbPath + dbName;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream; a zero-length read would also stop the loop.
        while ((length = myInput.read(buffer))>0)
        {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myOutput.flush();
        // The streams are closed only on success; an exception while copying leaves both open.
        myOutput.close();
        myInput.close();
    }

    public void openDatabase() {
        //Open the database
        String myPath = dbPath + dbName;
        // Opened read-only, so writes through this handle fail; it must follow prepareDatabase so
        // the file exists.
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {

        // The directly opened database is separate from the helper's own handle, so both must be
        // closed.
        if(database != null)
            database.close();

        super.close();

    }
}
