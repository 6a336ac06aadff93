/*
 * Gives each thread its own JexContext, built for that thread on its first get.
 */
package jex;

class JexThreadLocal extends ThreadLocal<JexContext> {

    @Override
    public JexContext initialValue() {
        return new JexContext(Thread.currentThread());
    }
}
