/*
 * Builds a hex signature in two steps. First, all UTF-8 bytes of privateKey are XOR-folded into
 * one byte, written as an 8-character binary string. Then that string's UTF-8 bytes are encrypted
 * with Triple DES in CBC mode with PKCS5 padding, using key's UTF-8 bytes as the key and a zeroed
 * 8-byte IV. getXorSign relies on DtoB to turn each partial XOR back into binary text, and
 * byte2HexStr renders the cipher bytes. The 8 data bytes pad to 16 cipher bytes, so a successful
 * signature is 32 uppercase hex characters.
 */
package com.belvalor.xiangla.util;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DigestUtil {

	/**
	 * Throws when key gives fewer than 24 UTF-8 bytes, since DESedeKeySpec needs that many; only
	 * the first 24 bytes are used.
	 */
	public static String generateSignature(String privateKey, String key)
			throws Exception {
		String xorsign = getXorSign(privateKey);
		// 初始化向量
		byte[] keyiv = new byte[8];
		byte[] encData = des3EncodeCBC(key.getBytes("utf-8"), keyiv,
				xorsign.getBytes("utf-8"));
		return byte2HexStr(encData);
	}

	/**
	 * Example: privateKey "AB" gives 01000001 and 01000010. Their XOR, 00000011, comes back from
	 * DtoB as "11" and is left-padded to "00000011". An empty privateKey makes substring(0, 8)
	 * throw, which is caught, so the method returns null.
	 */
	private static String getXorSign(String privateKey) {
		try {
			byte[] rs = null;
			try {
				rs = privateKey.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String bString = "";
			int j;
			for (int i = 0; i < rs.length; i++) {
				byte temp = rs[i];
				int t;
				if (temp < 0) {
					t = temp + 256;
				} else {
					t = temp;
				}
				String binary = Integer.toBinaryString(t);
				if (binary.length() != 8) {
					String string = "";
					for (j = 0; j < 8 - binary.length(); j++) {
						string = string + "0";
					}
					binary = string + binary;
				}
				bString = bString + binary;
			}
			int count = bString.length() / 8;
			String temp = bString.substring(0, 8);
			for (j = 1; j < count; j++) {
				int xorTemp = 0;
				xorTemp = Integer.parseInt(temp, 2)
						^ Integer.parseInt(
								bString.substring(8 * j, 8 * j + 8), 2);
				temp = DtoB(xorTemp);
			}
			// DtoB drops leading zeros, so the folded byte is padded back to 8 characters here.
			if (temp.length() != 8) {
				String string = "";
				for (j = 0; j < 8 - temp.length(); j++) {
					string = string + "0";
				}
				temp = string + temp;
			}
			return temp;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
			}
		}
		return null;
	}

	public static byte[] des3EncodeCBC(byte[] deskeyBytes, byte[] keyiv,
			byte[] data) throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(deskeyBytes);
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		Key deskey = keyfactory.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");

		IvParameterSpec ips = new IvParameterSpec(keyiv);
		cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
		byte[] encryptData = cipher.doFinal(data);

		return encryptData;
	}

	/**
	 * 关键在于 自定义16进制字符串的含义 通过循环 让字符串达到 两位长度
	 */
	public static String byte2HexStr(byte[] b) {
		String hs = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps negative bytes to 128..255, so -1 becomes "ff", and single
			// digits get a leading zero, so 10 becomes "0a".
			String stmp = (Integer.toHexString(b[n] & 0xFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * Returns the binary digits of a non-negative value with no leading zeros; 0 and 1 come back
	 * unchanged. Example 6: the first loop counts 2 halvings, the do-loop stores remainders 0 then
	 * 1 and leaves 1, and the digits are appended high to low to give "110".
	 */
	public static String DtoB(Integer erjinzhi) {
		String qian = erjinzhi.toString();
		if (erjinzhi >= 2) {
			int length = 0;
			for (int i = erjinzhi; i >= 2; length++)
				i /= 2;
			int m[] = new int[length];
			int l = 0;
			do {
				int temp = erjinzhi / 2;
				m[l] = erjinzhi % 2;
				erjinzhi = temp;
				l++;
			} while (erjinzhi >= 2);
			qian = erjinzhi.toString();
			for (int i = m.length - 1; i >= 0; i--)
				qian += m[i];
			return qian;
		} else {
			return qian;
		}
	}

}
