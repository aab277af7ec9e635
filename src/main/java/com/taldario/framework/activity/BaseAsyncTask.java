package com.taldario.framework.activity;

import android.os.AsyncTask;

/**
 * 框架中异步任务的基类
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
