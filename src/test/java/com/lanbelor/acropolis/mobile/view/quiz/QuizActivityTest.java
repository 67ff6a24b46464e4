/*
 * Runs QuizActivity under Robolectric for a knowledge quiz and for a live quiz, signed in as the
 * same member before each test. The helpers wait on a question or a result text, tap an answer
 * row, and read back the count text. The tests check the answers and scores shown, what the api
 * stores, the on-time and late-entry paths of a live round, and a retry after a failed submission.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest extends StandInTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
    }

    private static QuizActivity start(Intent intent) {
        // setup runs the activity through create, start and resume, so its first fragment is
        // attached on return.
        return Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
    }

    private static String text(QuizActivity quiz, int id) {
        View view = quiz.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Waits for the item with that question, then taps the answer at that position. */
    private static void answer(QuizActivity quiz, String question, int position, long timeoutMillis) {
        // Both the question text and the answer row's view holder must exist before the tap, since
        // the list binds after the question changes.
        StandIns.settle(() -> question.equals(text(quiz, R.id.quizDescTextView))
            && ((RecyclerView) quiz.findViewById(R.id.answerRecyclerView)).findViewHolderForAdapterPosition(position) != null, timeoutMillis);
        ((RecyclerView) quiz.findViewById(R.id.answerRecyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String awaitResult(QuizActivity quiz, String count, long timeoutMillis) {
        // The text is returned whether or not it matched in time, so the caller's assertEquals
        // shows the actual count on failure.
        StandIns.settle(() -> count.equals(text(quiz, R.id.resultCountTextView)), timeoutMillis);
        return text(quiz, R.id.resultCountTextView);
    }

    @Test
    public void knowledgeQuizJoinsAnswersEachItemAndShowsTheScore() {
        QuizActivity quiz = start(QuizActivity.createNormalIntent(app, "K0001"));
        answer(quiz, "What comes first in a ten-minute store meeting?", 0, 5000);
        assertEquals("1", text(quiz, R.id.leftTimeTextView));
        // A pick shows at once whether it was right, and the next button.
        StandIns.settle(() -> quiz.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE, 2000);
        // The result icon is activated for a right answer.
        assertTrue(quiz.findViewById(R.id.answerResultImageView).isActivated());
        quiz.findViewById(R.id.nextButton).performClick();

        StandIns.settle(() -> quiz.findViewById(R.id.answerEditText) != null, 5000);
        ((EditText) quiz.findViewById(R.id.answerEditText)).setText(" 10 ");
        StandIns.settle(() -> quiz.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE, 2000);
        quiz.findViewById(R.id.nextButton).performClick();

        assertEquals("2 of 2 correct", awaitResult(quiz, "2 of 2 correct", 5000));
        assertEquals("You passed!", text(quiz, R.id.descTextView));
        // A choice is stored as its position plus one: position 0 gives "1", next to the typed
        // "10".
        assertEquals("[\"1\",\"10\"]", StandIns.api.knowledgeQuizAnswersOf("K0001", "U0001").toString());

        // Answered once: a second visit shows the stored answers' score and asks nothing.
        QuizActivity again = start(QuizActivity.createNormalIntent(app, "K0001"));
        assertEquals("2 of 2 correct", awaitResult(again, "2 of 2 correct", 5000));
    }

    @Test
    public void liveQuizWaitsThenRunsEachItemInItsTimeAndSubmits() {
        // The round starts four seconds from now, so the screen opens on the waiting text.
        StandIns.api.startLiveQuizRound(System.currentTimeMillis() + 4000);
        QuizActivity quiz = start(QuizActivity.companion.createIntent(app));
        StandIns.settle(() -> "The quiz starts soon. Please wait.".equals(text(quiz, R.id.statusTextView)), 5000);
        assertEquals("The quiz starts soon. Please wait.", text(quiz, R.id.statusTextView));

        answer(quiz, "When does the summer campaign start?", 1, 5000);
        // The answer shows once the item's ten seconds are over, then the next item comes.
        StandIns.settle(() -> quiz.findViewById(R.id.answerResultImageView).getVisibility() == View.VISIBLE, 12000);
        assertTrue(quiz.findViewById(R.id.answerResultImageView).isActivated());
        answer(quiz, "Which team presents the campaign?", 1, 8000);

        // The second item's position 1 is wrong, so one of two is correct.
        assertEquals("1 of 2 correct", awaitResult(quiz, "1 of 2 correct", 20000));
        assertEquals("1", text(quiz, R.id.participantsCountTextView));
    }

    @Test
    public void aLiveQuizJoinedMoreThanTenSecondsLateIsClosed() {
        // A round started twelve seconds ago is past the ten-second entry limit, so a closed
        // dialog is shown.
        StandIns.api.startLiveQuizRound(System.currentTimeMillis() - 12000);
        QuizActivity quiz = start(QuizActivity.companion.createIntent(app));
        StandIns.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.live_quiz_enter_closed), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the closed dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.settle(quiz::isFinishing, 2000);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void retryAfterAFailedSubmitSendsTheKnowledgeQuizAgain() {
        // K0009 has a single item, so the next button goes straight to submission.
        QuizActivity quiz = start(QuizActivity.createNormalIntent(app, "K0009"));
        answer(quiz, "Which goods go nearest the door?", 1, 5000);
        // The password changed elsewhere and the session ended: the submission fails.
        UserRepository.INSTANCE.saveLoginInfo("kim.minsu", "changed-elsewhere");
        // Saving a different password and logging out leaves no valid session, so the submission
        // fails.
        UserRepository.INSTANCE.getAuthService().logout(Collections.emptyMap()).blockingSubscribe();
        StandIns.settle(() -> quiz.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE, 2000);
        quiz.findViewById(R.id.nextButton).performClick();
        StandIns.settle(() -> quiz.getSupportFragmentManager().findFragmentById(R.id.quizContent) instanceof QuizResultFragment
            && quiz.findViewById(R.id.button).getVisibility() == View.VISIBLE, 5000);
        Fragment result = quiz.getSupportFragmentManager().findFragmentById(R.id.quizContent);
        // The result fragment shows failed_to_save along with a retry button.
        assertEquals(app.getString(R.string.failed_to_save), ((TextView) result.getView().findViewById(R.id.textView)).getText().toString());

        // Signing in again before the retry lets the second submission succeed.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        result.getView().findViewById(R.id.button).performClick();
        assertEquals("1 of 1 correct", awaitResult(quiz, "1 of 1 correct", 5000));
        // The choice at position 1 is stored as "2".
        assertEquals("[\"2\"]", StandIns.api.knowledgeQuizAnswersOf("K0009", "U0001").toString());
    }
}
