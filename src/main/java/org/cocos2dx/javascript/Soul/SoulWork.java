/*
 * Scheduled job queued by SoulSdk.addWork: posts the notification from its "body" and "title"
 * input through SoulSdk.sendNotification, which needs the game's activity (Cocos2dxHelper).
 */
package org.cocos2dx.javascript.Soul;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.cocos2dx.javascript.SoulSdk;

public class SoulWork extends Worker {
    public SoulWork(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        SoulSdk.sendNotification(getInputData().getString("body"), getInputData().getString("title"));
        return Result.success();
    }
}
