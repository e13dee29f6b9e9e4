/*
 * A chat view model that adds nothing to the shared CMCoreViewModel behaviour.
 */
package cn.misatix.hookup.viewmodel;

public class CMChatViewModel extends CMCoreViewModel {


}
