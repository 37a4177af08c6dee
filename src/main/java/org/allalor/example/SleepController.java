/*
 * Example endpoint that turns each millis request parameter into a command that sleeps that long.
 * It sends all the commands as one process through the web gateway, and the gateway's response
 * becomes the reply.
 */
package org.allalor.example;

import javax.servlet.http.HttpServletRequest;

import org.allalor.api.command.Command;
import org.allalor.web.commandhandling.WebCommandGateway;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class SleepController {

    @Autowired
    private WebCommandGateway gateway;

    @RequestMapping(value = "/example/sleep", method = RequestMethod.POST)
    public ResponseEntity<String> sleep(HttpServletRequest request, @RequestParam("millis") long[] millis) {
        Command[] commands = new Command[millis.length];
        for (int i = 0; i < millis.length; i++) {
            // Copied to a final local so the anonymous command captures this iteration's value.
            final long sleep = millis[i];
            commands[i] = new Command() {
                @Override
                public void execute() {
                    try {
                        // A negative value makes Thread.sleep throw IllegalArgumentException,
                        // which is not caught here.
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag instead of swallowing it, so the pool thread
                        // can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
            };
        }
        return gateway.send(request, commands);
    }
}
