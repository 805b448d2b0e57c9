/*
 * Renders one course-score row per list item and reuses rows through a ViewHolder kept as the
 * view's tag. Rows alternate light blue and white by position. The first column shows the student
 * name to a teacher and the course name to anyone else. Score, average and maximum are each
 * rounded to two decimals, or left blank when the field is empty.
 */
package cn.com.minovio.child.module.classes.course.score;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

import java.math.BigDecimal;

/**
 * 课程成绩Adapter
 */
public class CourseScoreAdapter extends AbstractAdapter {
    public CourseScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; otherwise the stored holder
        // saves repeating findViewById.
        if (v == null) {
            v = super.getLayoutInflater().inflate(R.layout.course_score_item, null);
            holder = new ViewHolder();
            holder.gradeName = (TextView) v.findViewById(R.id.grade_Name);
            holder.gradeType = (TextView) v.findViewById(R.id.grade_type);
            holder.gradeScore = (TextView) v.findViewById(R.id.grade_score);
            holder.gradeAverage = (TextView) v.findViewById(R.id.grade_average);
            holder.gradeMax = (TextView) v.findViewById(R.id.grade_max);
            holder.mLin_Context = (LinearLayout) v.findViewById(R.id.lin_context);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        JSONullableObject item = (JSONullableObject) getList().get(position);
        int setColor = 0;
        // Position 3 gives 3 % 2 = 1 and a white row, position 4 a light blue one; setting it on
        // every call also resets a recycled row's colour.
        switch (position % 2) {
            case 0:
                setColor = R.color.light_blue;
                break;
            case 1:
                setColor = R.color.white;
                break;
        }
        holder.mLin_Context.setBackgroundResource(setColor);
        /** 老师、家长判断*/
        if (Session.getInstance().isTeacher()) {
            holder.gradeName.setText(item.getString("studentName"));
        } else {
            holder.gradeName.setText(item.getString("courseName"));
        }
        holder.gradeType.setText(item.getString("examName"));
        /** 保留2位小数; a value not given yet (an exam not graded) shows empty*/
        if (TextUtils.isEmpty(item.getString("score"))) {
            holder.gradeScore.setText("");
        } else {
            // The string is parsed to a double and rounded half-up to two places, e.g. "87.456"
            // shows as "87.46", while "90" shows as "90.0" because Double.toString keeps one
            // decimal; a non-numeric value makes parseDouble throw NumberFormatException.
            double gradeScore = new BigDecimal(Double.parseDouble(item.getString("score"))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.gradeScore.setText(Double.toString(gradeScore));
        }

        // Empty fields are set to "" explicitly so a recycled row does not keep the previous
        // item's numbers.
        if (TextUtils.isEmpty(item.getString("averageScore"))) {
            holder.gradeAverage.setText("");
        } else {
            double gradeAverage = new BigDecimal(Double.parseDouble(item.getString("averageScore"))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.gradeAverage.setText(Double.toString(gradeAverage));
        }
        if (TextUtils.isEmpty(item.getString("maxScore"))) {
            holder.gradeMax.setText("");
        } else {
            double gradeMax = new BigDecimal(Double.parseDouble(item.getString("maxScore"))).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.gradeMax.setText(Double.toString(gradeMax));
        }

        return v;
    }

    /**
     * Holds a row's child views so a recycled row can be refilled without lookups.
     */
    class ViewHolder {
        TextView gradeName;
        TextView gradeType;
        TextView gradeScore;
        TextView gradeAverage;
        TextView gradeMax;
        LinearLayout mLin_Context;
    }
}
