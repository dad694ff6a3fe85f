/*
 * Shows a modal dialog saying memory is low, whose OK button ends the process with exit code zero.
 * If building or showing the dialog throws anything, the trace is printed and the process exits at
 * once instead.
 */
package cn.velrozo.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.belbebex.ui.R;

public class Alert {
	private static final String TAG = "cn.velrozo.tool.Alert";

	public static void OpenMemoryExceptionDialog(Context ctx) {
		// Errors are caught as well as exceptions, so a dialog that cannot be shown still ends the
		// process.
		try {
			new AlertDialog.Builder(ctx).setTitle("")
					.setMessage("内存不足, 请稍候运行")

					.setPositiveButton(R.string.ok_label,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Log.e(TAG, "exit(0)");
									System.exit(0);
								}

							}).show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "exit(0)");
			System.exit(0);
		} catch (Error er) {
			er.printStackTrace();
			Log.e(TAG, "exit(0)");
			System.exit(0);
		}
	}

}
