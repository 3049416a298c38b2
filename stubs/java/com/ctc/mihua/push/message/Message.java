// Stand-in for the Mihua push SDK's Message: a message from the push server.
package com.ctc.mihua.push.message;

public class Message {
}
