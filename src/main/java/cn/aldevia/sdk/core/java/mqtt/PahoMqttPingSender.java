package cn.aldevia.sdk.core.java.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keep-alive for a Paho client on a timer thread of its own. When Paho asks for a check, it lets
 * Paho send a PINGREQ if one is due and reports the start and the outcome of each ping.
 */
public abstract class PahoMqttPingSender implements MqttPingSender {

    private ClientComms comms;
    private Timer timer;

    public abstract void onPingStart();

    public abstract void onPingSuccess();

    public abstract void onPingFailure(Throwable throwable);

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
    }

    @Override
    public synchronized void start() {
        if (timer == null) {
            timer = new Timer("mqtt-ping", true);
        }
        schedule(comms.getKeepAlive());
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public synchronized void schedule(long delayInMilliseconds) {
        if (timer == null) {
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ping();
            }
        }, delayInMilliseconds);
    }

    private void ping() {
        // checkForActivity sends a PINGREQ only when one is due, and gives a token only then.
        IMqttToken token = comms.checkForActivity(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                onPingSuccess();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                onPingFailure(exception);
            }
        });
        if (token != null) {
            onPingStart();
        }
    }
}
