package com.dalvelia.announcement.encryption;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MedicalDataEncryption {

    public static void main(String[] args) throws Exception{
        String encryptedText=new MedicalDataEncryption().encryptBase64("this is the medical text", args.length > 0 ? args[0] : "ZPR_prod_public_cert.cer");
        System.out.println("encryptedText: "+encryptedText);
    }

    /**
     * Steps followed
     * 1. Generating a secure AES 128 bit key and IV.
     * 2. Encrypting the medical data with the AES key and IV using AES/CBC/ISO10126Padding.
     * 3. Encrypting the AES key with a RSA key using RSA/ECB/PKCS1Padding.
     * 4. All parts are concatenated together into a byte array in the following sequence:
     * Encrypted AES Key
     * AES IV - Total number of bytes:16
     * Encrypted Medical Data
     * @return the cocktail created by the followed procedure as array of bytes
     * @throws Exception
     */
    public byte[] encrypt(String medicalData, String pathToZPRPublicKey) throws Exception{
        // generation of secure AES 128 bit key
        SecretKey aesKey=getAESKey();

        // generation of secure AES IV
        IvParameterSpec initializationVector=generateIv();

        // Encryption of data with AES 128 bit key and AES IV
        byte[] encryptedDataBytes=encrypt(medicalData,aesKey,initializationVector);
        System.out.println("AES: "+aesKey.getEncoded().length);

        // encryption of AES key with RSA public key
        PublicKey rsaKey=getPublicRSAKey(new File(pathToZPRPublicKey));
		// RSA with PKCS#1 padding gives exactly as many bytes as the key modulus, such as 256 for
		// a 2048-bit key. It accepts at most the modulus length minus 11 bytes, which the 16-byte
		// AES key fits.
		byte[] encryptedAESKey=encrypt(aesKey.getEncoded(),rsaKey);

        // Concatenate all parts together
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        // No length prefixes are written, so a reader splits the result by the modulus size: the
        // encrypted key first, then the 16-byte IV, then the rest as ciphertext.
        baos.write(encryptedAESKey);
        System.out.println("key: "+baos.toByteArray().length);
        baos.write(initializationVector.getIV()); // 16 bytes
        System.out.println("key+iv: "+baos.toByteArray().length);
        baos.write(encryptedDataBytes); // variable
        System.out.println("key+iv+data: "+baos.toByteArray().length);
		// With a 2048-bit key and a 24-byte text the result is 256 + 16 + 32 = 304 bytes.
		return baos.toByteArray();
	
	}

	public  String encryptBase64(String medicalData, String pathToZPRPublicKey) throws Exception {
		// Standard Base64 alphabet with padding and no line breaks, so 304 bytes give 408
		// characters.
		return Base64.getEncoder().encodeToString(encrypt(medicalData,pathToZPRPublicKey));
	}


    /**
     * Generates a secure AES 128 Key
     * @return key
     * @throws Exception
     */
    private SecretKey getAESKey() throws Exception {
        KeyGenerator keyGen=KeyGenerator.getInstance("AES");
        keyGen.init(128,SecureRandom.getInstanceStrong());
        SecretKey key=keyGen.generateKey();
        return key;
    }

    /**
     * Initialization vector for AES CBC mode. AES block size 128 bits, 16 bytes initialization vector.
     * @return 16 bytes long IV
     */
    public static IvParameterSpec generateIv(){
        byte[] iv=new byte[16];
        // A fresh IV is made on every call and is stored unencrypted inside the result.
        new SecureRandom().nextBytes(iv);
        return new IvParameterSpec(iv);
    }


    /**
     * AES/CBC/ISO10126Padding
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public byte[] encrypt(String medicalData,SecretKey key,IvParameterSpec iv)throws NoSuchPaddingException,NoSuchAlgorithmException,InvalidAlgorithmParameterException,InvalidKeyException,BadPaddingException,IllegalBlockSizeException{
        Cipher cipher=Cipher.getInstance("AES/CBC/ISO10126Padding",new BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE,key,iv);
        // ISO10126 padding always adds 1 to 16 bytes, so 24 bytes become 32 and 16 bytes also
        // become 32. The text is turned into UTF-8 bytes, the encoding the medical XML declares.
        byte[] encryptedText=cipher.doFinal(medicalData.getBytes(StandardCharsets.UTF_8));
        return encryptedText;
    }


    /**
     * The file must hold one X.509 certificate with an RSA key, or the RSA cipher init rejects it.
     */
    public PublicKey getPublicRSAKey(File publicKey) throws Exception{
        CertificateFactory fact = CertificateFactory.getInstance("X.509");
        FileInputStream  is = new FileInputStream(publicKey);
        try {
            X509Certificate cer = (X509Certificate) fact.generateCertificate(is);
            PublicKey key = cer.getPublicKey();
            return key;
        } finally {
            is.close();
        }
    }


    public byte[] encrypt(byte[] aesKey, PublicKey rsaKey) throws NoSuchPaddingException,NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {

        Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding",new BouncyCastleProvider());

        cipher.init(Cipher.ENCRYPT_MODE,rsaKey);
        byte[] encrypted=cipher.doFinal(aesKey);
        return encrypted;

    }


}
