/*
 * Builds GET requests to a quiz CGI server for genre lists, per-question statistics and notices,
 * and uploads this device's answer rates. Each request method composes a URL from the server base
 * and hands it to sendserver along with an expected column count and a pass-through number.
 * sendserver fetches on a new background thread and reports to the NetWorkListener through
 * getError or getFinished(result, flag, ans). The static parsers turn the returned comma-separated
 * line into rates or question numbers.
 */
package jp.co.vellalio.pretest_dental_trial;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NetWorkManager {

    private static final String LOG_TAG="NetWorkManeger";

    // The system property quiz.server points the requests at another server.
    private String SERVER_st=System.getProperty("quiz.server","https://quiz-server.example/cgi-bin/app/");
    /**
     * Read once from the settings manager in the constructor and sent as the first query parameter
     * of the uploads, so a later change in settings isn't seen by this instance.
     */
    private String UUID;
    private QuestionManager qm;

    /**
     * The context's application must be MyApplication, otherwise the casts throw
     * ClassCastException.
     */
    public NetWorkManager(Context c) {
        UUID=((MyApplication)c.getApplicationContext()).getSettingManager().getUUID();
        qm=((MyApplication)c.getApplicationContext()).getQuestionManager();
    }

    //  getgenlist
    public void getgenlist_x(NetWorkListener lis){
        String url_st=SERVER_st+"getgenlist_x.cgi?70&3&30";
        // Flag 0 makes sendserver accept any response line, so the listener receives the last line
        // of the body.
        sendserver(url_st,0,lis,0);
    }
    public void getgenlist_sx(NetWorkListener lis){
        String url_st=SERVER_st+"getgenlist_sx.cgi?70&3&30";
        sendserver(url_st,0,lis,0);
    }

    //  getquesinf
    public void getquesinf_x(int ques_num, int ans, NetWorkListener lis){
        // Flag 2 keeps the last two-column line; the listener's third argument is ans, or ques_num
        // when ans is negative, so a caller without its own tag gets the question number back.
        String url_st=SERVER_st+"getquesinf_x.cgi?"+String.valueOf(ques_num);
        if(ans<0){
            sendserver(url_st,2,lis,ques_num);
        }else {
            sendserver(url_st,2,lis,ans);
        }
    }
    public void getquesinf_sx(int ques_num, int ans, NetWorkListener lis){
        String url_st=SERVER_st+"getquesinf_sx.cgi?"+String.valueOf(ques_num);
        if(ans<0){
            sendserver(url_st,2,lis,ques_num);
        }else {
            sendserver(url_st,2,lis,ans);
        }
    }
    //  getsomequesinf
    public void getsomequesinf_x(ArrayList<Integer> ques_list, NetWorkListener lis){
        // Question numbers are joined with '&', so [12, 15] gives "getsomequesinf_x.cgi?12&15",
        // and the list size becomes the expected column count, one column per question.
        String burl_st=SERVER_st+"getsomequesinf_x.cgi?";
        String param_st="";
        for(int i=0;i<ques_list.size();i++){
            if (param_st.equals("")) {
                param_st=String.valueOf(ques_list.get(i));
            }else{
                param_st=param_st+"&"+String.valueOf(ques_list.get(i));
            }
        }
        // An empty list gives flag 0, which accepts any line.
        sendserver(burl_st+param_st,ques_list.size(),lis,0);
    }
    public void getsomequesinf_sx(ArrayList<Integer> ques_list, NetWorkListener lis){
        String burl_st=SERVER_st+"getsomequesinf_sx.cgi?";
        String param_st="";
        for(int i=0;i<ques_list.size();i++){
            if (param_st.equals("")) {
                param_st=String.valueOf(ques_list.get(i));
            }else{
                param_st=param_st+"&"+String.valueOf(ques_list.get(i));
            }
        }
        sendserver(burl_st+param_st,ques_list.size(),lis,0);
    }

    //  setsomequesinf
    public void setsomequesinf_x(ArrayList<Integer> ques_list, NetWorkListener lis){
        // acq_list and acr_list stay index-aligned: each question with at least one attempt adds
        // its number to one and its integer percentage to the other.
        ArrayList<Integer> acq_list=new ArrayList<>();
        ArrayList<Integer> acr_list=new ArrayList<>();
        for(int i=0;i<ques_list.size();i++){
            Question q=qm.getQuestion(ques_list.get(i));
            // The _x upload reads the counters kept under select_flag true; setsomequesinf_sx
            // reads the ones kept under false.
            int try_times=q.getTryCount(true);
            int right_times=q.getRightCount(true);

            if(try_times>0) {
                acq_list.add(ques_list.get(i));
                // Integer percentage, truncated: 3 right out of 4 tries gives 75.
                acr_list.add(right_times * 100 / try_times);
            }
        }

        // With no attempted question nothing is sent, and the listener gets no callback.
        if (acq_list.size()<=0) return;

        String param_st=ratelistTosetsomeques_line(acq_list,acr_list);

        // The query is the UUID followed by the pairs, for example the UUID then "&12:75&15:50".
        String url_st=SERVER_st+"setsomequesinf_x.cgi?"+UUID+"&"+param_st;
        MyLog.out(LOG_TAG,"setsomequesinf_x URL_st = "+ url_st);
        // The expected column count is the full input list size, including questions skipped for
        // having no attempts.
        sendserver(url_st,ques_list.size(),lis,0);
    }

    public void setsomequesinf_sx(ArrayList<Integer> ques_list, NetWorkListener lis){
        ArrayList<Integer> acq_list=new ArrayList<>();
        ArrayList<Integer> acr_list=new ArrayList<>();
        for(int i=0;i<ques_list.size();i++){
            Question q=qm.getQuestion(ques_list.get(i));
            int try_times=q.getTryCount(false);
            int right_times=q.getRightCount(false);

            if(try_times>0) {
                acq_list.add(ques_list.get(i));
                acr_list.add(right_times * 100 / try_times);
            }
        }

        if (acq_list.size()<=0) return;

        String param_st=ratelistTosetsomeques_line(acq_list,acr_list);

        String url_st=SERVER_st+"setsomequesinf_sx.cgi?"+UUID+"&"+param_st;

        sendserver(url_st,ques_list.size(),lis,0);
    }

    // notify
    public void getNotify(NetWorkListener lis){
        String url_st=SERVER_st+"getnotify_main.cgi";
        // Flag 3 keeps only the last three-column line of the notice response.
        sendserver(url_st,3,lis,0);
    }

    //  service
    private void sendserver(final String URL_st, final int flag, final NetWorkListener nwl, final int ans){
        // Each call starts its own thread, so callbacks run off the UI thread and several requests
        // may finish in any order; UI updates in the listener need posting to the main thread.
        new Thread(new Runnable() {
            public void run() {
                String err="";
                String res_ok="";
                HttpURLConnection httpcon=null;
                try
                {
                    MyLog.out(LOG_TAG,URL_st);

                    URL ufurl = new URL(URL_st);
                    httpcon=(HttpURLConnection)ufurl.openConnection();
                    // A connect or read taking over 5000 ms throws and ends as getError.
                    httpcon.setConnectTimeout(5000); // 接続タイムアウト
                    httpcon.setReadTimeout(5000); // 読み取りタイムアウト
                    httpcon.setRequestMethod("GET");
                    httpcon.connect();
                    // An HTTP error status makes getInputStream throw, which also ends as
                    // getError.
                    BufferedReader reader = new BufferedReader( new InputStreamReader( httpcon.getInputStream() ) );
                    String line;
                    String res_line;
                    res_line="";
                    // keep the last line whose column count matches flag (0 accepts any line)
                    while (( line = reader.readLine() ) != null ){
                        int c_num=line.split(",").length;
                        if (c_num==flag||flag==0) {
                            res_line=line;
                        }
                    }
                    reader.close();
                    // If no line matches the column count, the listener still gets getFinished,
                    // with an empty string.
                    res_ok=res_line;
                }
                catch(Exception e)
                {
                    // Any exception, including a malformed URL, is reduced to this marker and the
                    // exception itself is dropped.
                    err="error";
                }
                finally
                {
                    // Released on success and on failure alike.
                    if(httpcon!=null)httpcon.disconnect();
                }
                if (!err.equals("")){
                    if(nwl!=null)nwl.getError();
                }else {
                    // flag and ans are echoed back so one listener can tell which request this
                    // result belongs to.
                    if(nwl!=null)nwl.getFinished(res_ok,flag,ans);
                }
            }
        }).start();
    }

    /**
     * Parses "tries:score" pairs: "4:300,0:0" gives [75, -1]. A pair with no tries yields -1 and
     * malformed pairs are skipped, so the result can be shorter than the requested list and lose
     * index alignment.
     */
    public static ArrayList<Integer> getsomequesinf_to_rate(String st){
        ArrayList<Integer> ac_list=new ArrayList<>();
        String[] sell=st.split(",");
        for(int i=0;i<sell.length;i++){
            String[] sel=sell[i].split(":");
            if (sel.length==2&&CommonFunction.isNumber(sel[0])&&CommonFunction.isNumber(sel[1])){
                int aq=Integer.valueOf(sel[0]);
                int ar=Integer.valueOf(sel[1]);
                if (aq<=0){
                    ac_list.add(-1);
                }else {
                    ac_list.add(ar / aq);
                }
            }
        }
        return ac_list;
    }

    /**
     * Keeps the first number of each numeric "a:b" pair, so "101:5,102:3" gives [101, 102]; the
     * second value is only checked for being numeric.
     */
    public static ArrayList<Integer> getgenlistinf_to_queslist(String st){
        ArrayList<Integer> ac_list=new ArrayList<>();
        String[] sell=st.split(",");
        for(int i=0;i<sell.length;i++){
            String[] sel=sell[i].split(":");
            if (sel.length==2&&CommonFunction.isNumber(sel[0])&&CommonFunction.isNumber(sel[1])){
                int ques=Integer.valueOf(sel[0]);
                ac_list.add(ques);
            }
        }
        return ac_list;
    }

    /**
     * Reads the first two comma fields as tries and score: "4,300" gives 75, "0,0" gives -1, and
     * anything not starting with two numbers, including the empty result string, gives -100.
     */
    public static int getquesinf_to_rate(String st){
        String[] sel=st.split(",");
        if (sel.length>=2&&CommonFunction.isNumber(sel[0])&&CommonFunction.isNumber(sel[1])){
            int aq=Integer.valueOf(sel[0]);
            int ar=Integer.valueOf(sel[1]);
            if (aq<=0){
                return -1;
            }else {
                return ar / aq;
            }
        }
        return -100;
    }

    /**
     * Both lists must be the same length; entries become "question:rate" joined by '&', so [12,
     * 15] with [75, 50] gives "12:75&15:50".
     */
    private String ratelistTosetsomeques_line(ArrayList<Integer> list_ques,ArrayList<Integer>  list_rate) {
        String param_st="";
        for (int i=0;i<list_ques.size();i++){
            String cate_st=String.valueOf(list_ques.get(i))+":"+String.valueOf(list_rate.get(i));
            if (param_st.equals("")) {
                param_st=cate_st;
            }else{
                param_st=param_st+"&"+cate_st;
            }
        }
        return param_st;
    }
}
