/*
 * Runs one piece of work on a background thread behind a spinner dialog that cannot be cancelled,
 * then dismisses the dialog and calls bottomHalf on the UI thread. A static set of contexts allows
 * only one task per context at a time. Each instance can start only once.
 */
package cn.velrozo.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ModalBgTask {
	public interface BgTask {
		public void doBgTask();
		public void bottomHalf();
	}

	// 首先访问ModalBgTask的构造函数，然后访问execute函数。
	// doBgTask访问的数据，不要在bottomHalf中访问。

	public BgTask bgt;
	public Context ctx;
	public ProgressDialog pd;
	/**
	 * Shared by all instances; a context stays in it from execute until onPostExecute.
	 */
	static java.util.Set<Context> busy = new java.util.HashSet<Context>();
	public boolean usable = true;

	public ModalBgTask(BgTask bgt, Context ctx) {
		super();
		this.bgt = bgt;
		this.ctx = ctx;
		pd = new ProgressDialog(ctx);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCancelable(false);
		pd.setMessage("");
	}

	public void execute(CharSequence msg) {
		// When this context is already busy the call does nothing and leaves the instance unused.
		if (busy.add(ctx)) {
			if (!usable) {
				throw new Error("only can be used once");
			} else {
				usable = false;
			}
			if (msg != null) {
				pd.setMessage(msg);
			}
			pd.show();
			MyAsyncTask mat = new MyAsyncTask();
			mat.execute(bgt);
		}
	}

	public class MyAsyncTask extends AsyncTask<BgTask, Void, Integer> {

		@Override
		protected Integer doInBackground(BgTask... params) {

			params[0].doBgTask();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			bgt.bottomHalf();
			super.onPostExecute(result);
			busy.remove(ctx);
		}

	}

}
