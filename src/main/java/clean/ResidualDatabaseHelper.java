package clean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens or creates the residual rule cache (mf_residual.db): residual rows answered by the cloud,
 * stamped with the time they were stored (ut, ms).
 */
public class ResidualDatabaseHelper extends SQLiteOpenHelper {

    public ResidualDatabaseHelper(Context context) {
        super(context, "mf_residual.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String pathColumns = "\tpathid\tinteger,\n" +
                "\tdir\ttext,\n" +
                "\trescode\tinteger default(0),\n" +
                "\tcleantype\tinteger default(0),\n" +
                "\tcontenttype\tinteger default(0),\n" +
                "\tcleanadv\tinteger default(0),\n" +
                "\tdirs\ttext,\n" +
                "\tpkgs\ttext,\n" +
                "\trepkgs\ttext,\n" +
                "\tlangnamealert\ttext,\n" +
                "\tsubdirs\ttext,\n" +
                "\tcleantime\tinteger default(0),\n" +
                "\tsuffixinfo\ttext,\n" +
                "\tunincleantime\tinteger default(0),\n" +
                "\tut\tinteger default(0),\n" +
                "\tCONSTRAINT unidir UNIQUE(dir)\n";
        db.execSQL("CREATE TABLE IF NOT EXISTS pathquery(\n\t_id\tinteger primary key autoincrement,\n" + pathColumns + "\t)");
        db.execSQL("CREATE TABLE IF NOT EXISTS regpathquery(\n\t_id\tinteger primary key autoincrement,\n" + pathColumns + "\t)");
        db.execSQL("CREATE TABLE IF NOT EXISTS path_query_tmp(\n\t_id\tinteger primary key autoincrement,\n" + pathColumns + "\t)");
        db.execSQL("CREATE TABLE IF NOT EXISTS suffixquery(\n\t_id\tinteger primary key,\n\tsuffix\ttext\n\t)");
        db.execSQL("CREATE TABLE IF NOT EXISTS langname(\n\t_id\tinteger primary key,\n\tname\ttext\n\t)");
        db.execSQL("CREATE TABLE IF NOT EXISTS langalert(\n\t_id\tinteger primary key,\n\talert\ttext\n\t)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
