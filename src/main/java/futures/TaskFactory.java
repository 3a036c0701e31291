package futures;

/** Makes the next task of a chain from the previous result. */
public interface TaskFactory {
    CallHandle createTask(Object input) throws Exception;
}
