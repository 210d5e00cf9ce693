#!/bin/sh
# Stand-in for the mail server that the e-mail settings name (smtp_host=127.0.0.1, smtp_port, smtp_tls=false):
# Debian's aiosmtpd (package python3-aiosmtpd), which stores each message it receives as a file of a Maildir.
# usage: stubs/smtp.sh [PORT [MAILDIR]]   (default 2525 and ./stub-mail; a MAILDIR that exists must be a Maildir)
exec /usr/bin/python3 -m aiosmtpd -n -l 127.0.0.1:"${1:-2525}" -c aiosmtpd.handlers.Mailbox "${2:-stub-mail}"
