// Stand-in for the Umeng social SDK's SocializeException (not served here).
package c.e.b.b;

public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
