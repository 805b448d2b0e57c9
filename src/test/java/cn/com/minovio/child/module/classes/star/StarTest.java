/*
 * Robolectric tests of the class star board as a parent and as a teacher. board() signs in, opens
 * the module and waits for a seeded star. The tests then add a star with its picture or work a
 * star's comment dialog, checking both the screen and the server's store and files.
 */
package cn.com.minovio.child.module.classes.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.ClassesSocialTest;

import com.google.gson.JsonObject;

import org.junit.Test;

/** The class's star board: the board, adding a star, and a star's comments. */
public class StarTest extends ClassesSocialTest {

	private StarActivity board(String who) {
		login(who);
		final StarActivity board = openModule(R.string.classes_star);
		waitFor(() -> rows(board, R.id.star_list).contains("阅读之星"));
		return board;
	}

	@Test
	public void starBoardShowsTheClassStarsAndNoAddButtonToParents() {
		StarActivity board = board(PARENT);
		assertTrue(rows(board, R.id.star_list).contains("刘小红每天主动整理图书角。"));
		assertFalse(rows(board, R.id.star_list).contains("礼仪之星"));
		// Parents never get the add button.
		assertFalse(board.findViewById(R.id.add).getVisibility() == View.VISIBLE);
	}

	@Test
	public void teacherAddsAStarWithItsPictureAndTheBoardShowsIt() {
		final StarActivity board = board(TEACHER);
		board.findViewById(R.id.add).performClick();
		final StarAddActivity add = started(board);
		type(add, R.id.star_add_title, "进步之星");
		add.findViewById(R.id.submit).performClick();
		// A titled star without a picture is refused with a toast before anything is sent.
		assertEquals("请选择上传图片", toast());

		add.findViewById(R.id.star_add_pic_add).performClick();
		Intent picker = pick(add, new Intent().putExtra("file", picture("star.jpg")));
		// The picker is asked for exactly one picture.
		assertEquals(1, picker.getIntExtra("num", 0));
		type(add, R.id.star_add_title, "");
		add.findViewById(R.id.submit).performClick();
		assertNotNull(error(add, R.id.star_add_title));
		type(add, R.id.star_add_title, "进步之星");
		type(add, R.id.star_add_description, "张小明这周字写得特别工整。");
		add.findViewById(R.id.submit).performClick();
		waitFor(add::isFinishing);
		JsonObject star = server.store.first("star", "name", "进步之星");
		assertEquals(11, star.get("classesId").getAsInt());
		// The picture is stored under a path built from the new star's id.
		assertNotNull(server.files.get("/child_spring/file/1/star/" + star.get("id") + ".jpg"));
		// The add screen's result is handed back to the board, which then reloads and lists the
		// new star.
		returned(board, add);
		waitFor(() -> rows(board, R.id.star_list).contains("进步之星"));
	}

	@Test
	public void starCommentsAreListedAddedAndDeletedByTheirAuthor() {
		StarActivity board = board(PARENT);
		row(board.findViewById(R.id.star_list), "阅读之星").performClick();
		final View comments = dialog().findViewById(R.id.list);
		final TextView input = (TextView) dialog().findViewById(R.id.comment_add);
		final View submit = dialog().findViewById(R.id.submit);
		waitFor(() -> rows(comments).contains("继续加油！"));
		// A comment by someone else has no delete button.
		assertEquals(View.GONE, row(comments, "继续加油！").findViewById(R.id.comment_delete).getVisibility());
		submit.performClick();
		assertNotNull(input.getError());

		input.setText("孩子很开心，谢谢老师！");
		submit.performClick();
		waitFor(() -> rows(comments).contains("孩子很开心，谢谢老师！"));
		assertEquals("张爸爸", server.store.first("starComment", "description", "孩子很开心，谢谢老师！").get("userName").getAsString());
		row(comments, "孩子很开心，谢谢老师！").findViewById(R.id.comment_delete).performClick();
		confirm();
		// The comment leaves the list at once; the server record goes afterwards, hence the wait.
		assertFalse(rows(comments).contains("孩子很开心，谢谢老师！"));
		waitFor(() -> server.store.first("starComment", "description", "孩子很开心，谢谢老师！") == null);
	}
}
