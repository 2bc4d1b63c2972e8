/*
 * Static access to tasks through a new TaskDao per call. insertTask refreshes widgets only when
 * asked, so bulk inserts such as backup restore can refresh once afterwards.
 */
package app.reminder;

import android.content.Context;

import com.bratavio.taskagenda.BancoDados.TaskDao;

import java.util.List;

import model.EventData;
import model.Task;

public abstract class TaskRepository {

    public static Task getTask(Context context,String id) {
        return new TaskDao(context).findById(id);
    }

    public static List getTasksBetween(Context context,EventData begin, EventData end) {
        return new TaskDao(context).findBetween(begin, end);
    }

    public static long insertTask(Context context, Task task, boolean refresh) {
        long id = new TaskDao(context).insert(task);
        if (refresh) {
            EventActions.refreshWidgets(context);
        }
        return id;
    }
}
