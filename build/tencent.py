#!/usr/bin/env python3
"""Writes what lets Tencent weibo's hosts reach the stand-in server, into target/tencent/.

The app reaches open.t.qq.com by https (its OAuth steps) and by a client that ignores the proxy
settings (its posts), so each test JVM names a hosts file (jdk.net.hosts.file) that maps the host
to a loopback address of its own, 127.0.<ports>.<fork>, where the stand-in listens on ports 80 and
443. Here: hosts<fork> for forks 1 to 9, a key for open.t.qq.com made with the JDK's keytool
(server.p12, the stand-in's javax.net.ssl.keyStore) and its certificate in trust.p12 (the test
JVM's javax.net.ssl.trustStore); both stores' password is "ddlife".
Arguments: the project's root, the ports prefix (-Dports), the JDK's home.
"""
import os, shutil, subprocess, sys

root, ports, java_home = os.path.abspath(sys.argv[1]), sys.argv[2], sys.argv[3]
out = os.path.join(root, "target", "tencent")
shutil.rmtree(out, ignore_errors=True)
os.makedirs(out)

for fork in range(1, 10):
    with open(os.path.join(out, "hosts%d" % fork), "w") as hosts:
        hosts.write("127.0.0.1 localhost\n127.0.%s.%d open.t.qq.com\n" % (ports, fork))

keytool = os.path.join(java_home, "bin", "keytool")
store = ["-storetype", "PKCS12", "-storepass", "ddlife", "-alias", "open.t.qq.com"]
subprocess.run([keytool, "-genkeypair", "-keystore", os.path.join(out, "server.p12"), "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=open.t.qq.com",
                "-ext", "SAN=dns:open.t.qq.com"] + store, check=True)
subprocess.run([keytool, "-exportcert", "-keystore", os.path.join(out, "server.p12"), "-rfc",
                "-file", os.path.join(out, "server.crt")] + store, check=True)
subprocess.run([keytool, "-importcert", "-noprompt", "-keystore", os.path.join(out, "trust.p12"),
                "-file", os.path.join(out, "server.crt")] + store, check=True)
