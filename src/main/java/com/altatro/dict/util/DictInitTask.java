/*
 * Runs CustomizeManager's server sync off the UI thread and hands its integer result to a
 * ResultCallback on the UI thread, clearing the shared static isRunning flag once it finishes.
 */
package com.altatro.dict.util;

import android.os.AsyncTask;

import com.altatro.dict.CustomizeManager;

public class DictInitTask extends AsyncTask<Object, Object, Integer> {
    public static boolean                           isRunning;
    private ResultCallback listener;

    public DictInitTask(ResultCallback listener){
        this.listener=listener;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // If syncWithServer throws, the exception is only printed and 0 is returned.
        int result=0;
        try{
            result=CustomizeManager.getInstance().syncWithServer();
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        DictInitTask.isRunning=false;
        if(listener!=null){
            listener.onResult(result);
        }
    }

    public interface ResultCallback{
        void onResult(Integer result);
    }
}
