/*
 * Holds a text so command 27 can be sent when run; "ab" becomes two bytes in the platform default
 * charset plus one zero byte.
 */
package br.com.jalrolia.stx2436.activity;

class SendCommand27Runnable implements Runnable {
    final MainActivity activity;
    final String text;

    SendCommand27Runnable(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Sent as a null-terminated string
        this.activity.sendCommand(27, (text + '\000').getBytes(), true);
    }
}
