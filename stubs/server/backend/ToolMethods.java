/*
 * Part of the backend stand-in (see Backend.java): the tools area, i.e. the users' feedback
 * (CommentActivity).
 */
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToolMethods {
    /** The feedback received, oldest first: {phone (null when logged out), content, time}. */
    public static final List<Map<String, Object>> FEEDBACK = new CopyOnWriteArrayList<Map<String, Object>>();

    static void register(final Backend b) {
        // feedback: content of 1..150 characters (after trimming), from anyone; kept with the sender.
        b.method("feedback", false, new Backend.Method() {
            public Object call(Backend.Call c) throws Backend.Failure {
                String content = c.str("content") == null ? "" : c.str("content").trim();
                if (content.isEmpty()) {
                    throw new Backend.Failure(2001, "请输入反馈内容");
                }
                if (content.codePointCount(0, content.length()) > 150) {
                    throw new Backend.Failure(2002, "反馈内容不能超过150个字");
                }
                FEEDBACK.add(Backend.obj("phone", c.user == null ? null : c.user.phone, "content", content,
                        "time", Backend.now()));
                return null;
            }
        });
    }
}
