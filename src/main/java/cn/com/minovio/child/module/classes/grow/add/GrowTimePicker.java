package cn.com.minovio.child.module.classes.grow.add;

/**
 * Type of the unused timePicker field of the grow add forms. The forms pick the date and time
 * inline with an AlertDialog holding date_time_picker, so nothing here is called.
 */
public class GrowTimePicker {
}
