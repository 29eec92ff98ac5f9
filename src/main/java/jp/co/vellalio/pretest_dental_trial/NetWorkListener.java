package jp.co.vellalio.pretest_dental_trial;

/**
 * Result of a NetWorkManager request, called on the request's own thread. getFinished gets the
 * kept response line, the column filter flag and the tag passed with the request.
 */
public interface NetWorkListener {
    void getFinished(String result, int flag, int ans);

    void getError();
}
