package app.task;

/** Payload of TaskRunnable case 23 (sign-out of the connection session). */
public final class TaskSupport {

    public Object session;
}
