/*
 * Click handler that opens PersonActivity for a type and id; for type 1 the stored id is first
 * swapped for a student id fetched from the server, once per listener.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.minovio.child.module.PersonActivity;

public class HomeClickListener implements View.OnClickListener
{
    private Context context;
    private long id;
    private int type;
    private boolean idChecked = false;

    public HomeClickListener(Context context, int type, boolean idChecked,long id)
    {
        this.context = context;
        this.type = type;
        this.idChecked = idChecked;
        this.id = id;
    }

    @Override
    public void onClick(View v)
    {
        // The studentId from the GET /parents/<id> reply replaces id and idChecked is set, so
        // later clicks open the screen directly; on failure nothing opens.
        if (type == 1 && (!idChecked))
        {
        	HttpAsyncTask getStudentIdTask = new HttpAsyncTask(v.getContext());
            getStudentIdTask.setPath("/parents/" + id);
            getStudentIdTask.get(new HttpAsyncTask.Callback()
            {
                @Override
                public void success(int statusCode, byte[] body)
                {
                	JSONullableObject object = new JSONullableObject(body);
                    id = object.getLong("studentId");
                    idChecked = true;
                    startActivity(context);
                }

                @Override
                public void failure(int statusCode, byte[] body)
                {
                }
            });
        }else {
        	startActivity(context);
		}
    }

    private void startActivity(Context context) {
    	 Intent intent = new Intent(context, PersonActivity.class);
         intent.putExtra("type", type);
         intent.putExtra("id", id);
         // NO_HISTORY keeps the opened screen off the back stack once the user leaves it.
         intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
         context.startActivity(intent);
	}
}
