/*
 * Values the game sets for the voice module: its engine type (1 is Unity3D) and the Unity3D object
 * and function that receive the module's messages.
 */
package com.velberia.KGSpeakerEx;

public class KGUserData {

	private static KGUserData m_instance = null;

	private int m_nGameEnginTypes = 0;
	private String m_strUnityObj = "";
	private String m_strUnityFunName = "";

	public static synchronized KGUserData getInstance() {
		if (m_instance == null) {
			m_instance = new KGUserData();
		}
		return m_instance;
	}

	public int GetGameEnginTypes() {
		return m_nGameEnginTypes;
	}

	public void SetGameEnginTypes(int nGameEnginTypes) {
		m_nGameEnginTypes = nGameEnginTypes;
	}

	public String GetUnityObj() {
		return m_strUnityObj;
	}

	public void SetUnityObj(String strUnityObj) {
		m_strUnityObj = strUnityObj;
	}

	public String GetUnityFunName() {
		return m_strUnityFunName;
	}

	public void SetUnityFunName(String strUnityFunName) {
		m_strUnityFunName = strUnityFunName;
	}
}
