package com.dralara.android;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one plain-text mail to the given address in the background. The SMTP host, port and
 * sender come from the settings mail_smtp_host, mail_smtp_port and mail_from (values/mail.xml).
 * The server takes plain SMTP without a login. A failed send is only logged.
 */
public class JavaMailAPI extends AsyncTask<Void, Void, Void> {

    private final String mEmail, mSubject, mMessage;
    private final String host, from;
    private final int port;

    public JavaMailAPI(Context context, String email, String subject, String message) {
        this.mEmail = email;
        this.mSubject = subject;
        this.mMessage = message;
        // Read here, so the task keeps no reference to the activity.
        this.host = context.getString(R.string.mail_smtp_host);
        this.port = context.getResources().getInteger(R.integer.mail_smtp_port);
        this.from = context.getString(R.string.mail_from);
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(port));

        Session session = Session.getInstance(props);
        try {
            MimeMessage mm = new MimeMessage(session);
            mm.setFrom(new InternetAddress(from));
            mm.addRecipient(Message.RecipientType.TO, new InternetAddress(mEmail));
            mm.setSubject(mSubject);
            mm.setText(mMessage);
            Transport.send(mm);
        } catch (MessagingException e) {
            Log.e(MyApplication.TAG, "mail to " + mEmail + " not sent", e);
        }
        return null;
    }
}
