/*
 * Empty event: its type alone is the signal, and it carries no data.
 */
package cn.misatix.hookup.event;

public class ChatStatusChangeEvent {
}
