package cn.com.minovio.child.module.classes.homework;

import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;

/**
 * The class homework list under the name the 510132/511826 module lists and the "homework" push
 * use: the same screen as ExerciseBookListActivity, which fills that slot in the other profiles.
 */
public class HomeworkActivity extends ExerciseBookListActivity {
}
