/*
 * Handles the Register button: it reads the trimmed name and key from the dialog and asks
 * SplashState.checkRegistration about them. A non-null result is a message shown as a warning, and
 * the dialog stays open. A null result stores the name and key in the registration configuration
 * and then exits the application.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.SplashState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterButtonListener implements ActionListener {

    private RegisterFrame frame;

    RegisterButtonListener(RegisterFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent arg0) {
        String name = frame.tName.getText().trim();
        String key = frame.tSerial.getText().trim();

        // If either field is blank after trimming, the click does nothing and shows no message.
        if (name.length() > 0 && key.length() > 0) {
            String str;
            if ((str = SplashState.checkRegistration(name, key)) != null) {
                JOptionPane.showMessageDialog(frame, str, "Charles Registration", JOptionPane.WARNING_MESSAGE);
            } else {
                // The modal message box blocks until it is dismissed, so the user reads the
                // restart notice before the values are saved and the exit happens.
                JOptionPane.showMessageDialog(frame, "Thank you for registering. Charles will now close.\nPlease start Charles again to continue.", "Charles Registration", JOptionPane.INFORMATION_MESSAGE);

                CharlesContext context = CharlesContext.getInstance();
                context.getConfiguration().getRegistrationConfiguration().setName(name);
                context.getConfiguration().getRegistrationConfiguration().setKey(key);
                // Exits with code 0 only after the name and key are set in the configuration.
                CharlesFrame.getInstance().exit(0, true);
            }
        }
    }
}
